package com.zalnotra.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.lang.reflect.Method;

/**
 * Notch (screen cutout) checks, one generic and one per vendor that exposes its own flag.
 * Every check returns false where the device reports no notch or lacks the vendor API.
 */
public class FullScreenTools {

    private static final String TAG = "FullScreenTools";

    /** Feature bit for the notch in vivo's android.util.FtFeature. */
    private static final int VIVO_NOTCH = 0x00000020;

    /**
     * Generic check: the display cutout on Android 9+, Huawei's HwNotchSizeUtil below that.
     */
    public static boolean hasNotchInScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DisplayCutout cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
            return cutout != null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        }
        try {
            Class<?> notchUtil = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotch = notchUtil.getMethod("hasNotchInScreen");
            return (Boolean) hasNotch.invoke(notchUtil);
        } catch (Exception e) {
            Log.d(TAG, "no Huawei notch API: " + e);
            return false;
        }
    }

    /**
     * Xiaomi sets the system property ro.miui.notch to 1 on notched devices.
     */
    public static boolean hasNotchForXiaoMi(Context context) {
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
            return (Integer) getInt.invoke(systemProperties, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            Log.d(TAG, "cannot read ro.miui.notch: " + e);
            return false;
        }
    }

    /**
     * OPPO declares the notch as a system feature.
     */
    public static boolean hasNotchInOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * vivo reports the notch through android.util.FtFeature.isFeatureSupport.
     */
    public static boolean hasNotchInScreenAtVoio(Context context) {
        try {
            Class<?> ftFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            return (Boolean) isFeatureSupport.invoke(ftFeature, VIVO_NOTCH);
        } catch (Exception e) {
            Log.d(TAG, "no vivo notch API: " + e);
            return false;
        }
    }
}
