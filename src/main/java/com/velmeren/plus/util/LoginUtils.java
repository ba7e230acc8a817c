package com.velmeren.plus.util;

import com.talmeno.utils.TKLog;
import com.velmeren.plus.BuildConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Start-up helpers of the join screen: the version text and the WebView provider hook.
 */
public class LoginUtils {

    /** The version as the app shows it, e.g. "V4.18.5.2". */
    public static String getVersion() {
        return "V" + BuildConfig.VERSION_NAME;
    }

    /**
     * Makes the WebView provider ahead of time and puts it into WebViewFactory, so that web views
     * also work in processes where the system refuses to make one (e.g. a process with the system
     * uid). Does nothing when a provider already exists; a failure is only logged.
     */
    public static void hookWebView() {
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field providerField = factoryClass.getDeclaredField("sProviderInstance");
            providerField.setAccessible(true);
            if (providerField.get(null) != null) {
                return;
            }
            Method getProviderClass = factoryClass.getDeclaredMethod("getProviderClass");
            getProviderClass.setAccessible(true);
            Class<?> providerClass = (Class<?>) getProviderClass.invoke(null);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            Method create = providerClass.getMethod("create", delegateClass);
            providerField.set(null, create.invoke(null, delegateConstructor.newInstance()));
        } catch (Exception e) {
            TKLog.i("hookWebView failed: " + e);
        }
    }
}
