/*
 * Application entry point that stores itself in a static field, then sets up screen scaling, calls
 * LoadedApkHuaWei.hookHuaWeiVerifier unless Tools.phoneIsSony reports a Sony device, and hands
 * itself to UtilBase as the shared context. A private helper uses reflection to set
 * ActivityThread's mHiddenApiWarningShown flag on the current thread object.
 */
package com.velmeren.plus;

import android.app.Application;

import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.zalnotra.weplayer.util.UtilBase;
import com.llew.huawei.verifier.LoadedApkHuaWei;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    public static MyApplication context;

    public static MyApplication getInstance() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        // 初始化屏幕适配
        ScreenScale.init(this);

        // Checks the brand through context, which must already be assigned on the line above.
        boolean phoneBrandIsSony = Tools.phoneIsSony(context);
        if (!phoneBrandIsSony) {
            LoadedApkHuaWei.hookHuaWeiVerifier(this);
        }

        UtilBase.setApplicationContext(this);

    }

    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each reflective step has its own try, so a failure in the first does not skip setting
        // the flag here.
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
