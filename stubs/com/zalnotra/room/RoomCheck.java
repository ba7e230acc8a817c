// Stand-in for the classroom engine's device checks: here only the storage check, which tells the
// user that storage access was refused and offers this app's page in the system settings.
package com.zalnotra.room;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class RoomCheck {
    private static final RoomCheck instance = new RoomCheck();

    public static RoomCheck getInstance() {
        return instance;
    }

    public void checkStorage(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Storage access is needed. Allow it in the settings.")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
