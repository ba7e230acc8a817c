// Stand-in for the crash-report service's client: records the app id it was started with. Its
// real client would send reports to an outside server; this one sends nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static String appId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }
}
