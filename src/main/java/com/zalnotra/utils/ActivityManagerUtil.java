package com.zalnotra.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Looks up the app's activities through the system ActivityManager.
 */
public class ActivityManagerUtil {

    private static final ActivityManagerUtil instance = new ActivityManagerUtil();

    private ActivityManagerUtil() {
    }

    public static ActivityManagerUtil getInstance() {
        return instance;
    }

    /**
     * Full class name of the activity at the top of the app's current task, e.g.
     * "com.zalnotra.ui.activity.TransparentActivity". Returns "" when the system reports no task.
     */
    public String getCurrentActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return "";
        }
        ComponentName top = tasks.get(0).topActivity;
        return top == null ? "" : top.getClassName();
    }
}
