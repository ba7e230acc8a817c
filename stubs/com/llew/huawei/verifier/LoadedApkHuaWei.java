// Stand-in for a vendor device hack that lifts one phone maker's limit on registered receivers.
// No such device is here, so it only records that it was asked to hook the application.
package com.llew.huawei.verifier;

import android.app.Application;

public class LoadedApkHuaWei {
    private static boolean hooked;

    public static void hookHuaWeiVerifier(Application application) {
        hooked = application != null;
    }

    public static boolean isHooked() {
        return hooked;
    }
}
