package com.zalnotra.weplayer.util;

import android.content.Context;

/**
 * Holds the application context for the player utilities.
 */
public class UtilBase {

    private static Context applicationContext;

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }
}
