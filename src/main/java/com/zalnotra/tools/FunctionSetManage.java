package com.zalnotra.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide function switches set by the app: the crash-report tag, whether permission
 * explanation dialogs are hidden, and whether the device test before entering a room is skipped.
 */
public class FunctionSetManage {

    private static final FunctionSetManage instance = new FunctionSetManage();

    /** Preferences file and key that also back the settings screen's device-test switch. */
    private static final String SP_NAME = "RoomNuberAndNick";
    private static final String KEY_PREVIEW = "isPreview";

    private String carshEnterprise;
    private boolean hidePermissionDialog;

    public static FunctionSetManage getInstance() {
        return instance;
    }

    /**
     * Tag that crash reports carry.
     */
    public void setCarshEnterprise(String carshEnterprise) {
        this.carshEnterprise = carshEnterprise;
    }

    /**
     * Stores whether the permission explanation dialog is to be hidden.
     */
    public void setHidePermissionDialog(boolean hidePermissionDialog) {
        this.hidePermissionDialog = hidePermissionDialog;
    }

    /**
     * Stores whether the device test is skipped. It is kept as "isPreview" (the device test is
     * shown) in "RoomNuberAndNick", so skipping stores false. Written with commit.
     */
    public void setIsSkipDeviceTesting(Context context, boolean isSkipDeviceTesting) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_PREVIEW, !isSkipDeviceTesting);
        editor.commit();
    }
}
