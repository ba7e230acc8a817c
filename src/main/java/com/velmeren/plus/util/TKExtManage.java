package com.velmeren.plus.util;

import android.content.Context;

import com.velmeren.plus.R;

/**
 * The app's own settings for links from outside: the scheme that its deep links use.
 */
public class TKExtManage {

    private static final TKExtManage instance = new TKExtManage();

    public static TKExtManage getInstance() {
        return instance;
    }

    /**
     * The app's link scheme, the one the manifest's VIEW filter declares (R.string.app_scheme).
     * Callers test a link with startsWith, so "velmerenplus://..." matches.
     */
    public String getAppScheme(Context context) {
        return context.getString(R.string.app_scheme);
    }
}
