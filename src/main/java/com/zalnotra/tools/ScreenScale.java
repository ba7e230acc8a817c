package com.zalnotra.tools;

import android.content.Context;

/**
 * Screen size, status bar height and dp conversion. init must run first (the application does it
 * in onCreate) for the methods that take no context.
 */
public class ScreenScale {

    private static Context appContext;

    /**
     * Keeps the application context for the methods that take no context.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth() {
        return appContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight() {
        return getScreenHeight(appContext);
    }

    /**
     * Screen height in pixels, read from the given context.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Status bar height in pixels.
     */
    public static int getStatusBarHeight() {
        return getStatusBarHeight(appContext);
    }

    /**
     * Status bar height in pixels, read from the system dimension; 0 when the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Converts dp to pixels, rounded.
     */
    public static int getdptopx(int dp) {
        return KeyBoardUtil.dp2px(appContext, dp);
    }
}
