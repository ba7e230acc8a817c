package com.velmeren.plus;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the web API stand-in on this machine and points the app at it,
 * starts the app from its launcher entry, prints the screen that comes up and its texts, and saves
 * its picture as target/start-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        System.out.println("Web API stand-in: " + AppRun.API.address());
        Activity screen = AppRun.launch();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : AppRun.texts(screen)) {
            System.out.println("  " + text);
        }
        AppRun.savePng(screen, "target/start-screen.png");
        System.out.println("Picture: target/start-screen.png");
    }
}
