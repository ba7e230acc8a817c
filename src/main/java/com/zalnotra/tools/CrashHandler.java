package com.zalnotra.tools;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records uncaught errors to the log and to crash.log in the app's files dir, then hands them on
 * to the handler that was the default before this one.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final String CRASH_FILE = "crash.log";

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Installs this handler as the default uncaught exception handler. Over another CrashHandler,
     * it hands on to the handler that one hands on to, so an error is recorded once.
     */
    public CrashHandler(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        this.previousHandler = current instanceof CrashHandler ? ((CrashHandler) current).previousHandler : current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "Uncaught exception in thread " + thread.getName(), throwable);
        writeToFile(thread, throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    private void writeToFile(Thread thread, Throwable throwable) {
        File file = new File(context.getFilesDir(), CRASH_FILE);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
            writer.println(time + " thread " + thread.getName());
            throwable.printStackTrace(writer);
            writer.println();
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
        }
    }
}
