package com.zalnotra.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Device checks and the one-button dialog used across the app.
 */
public class Tools {

    /**
     * Click callback of a dialog button. It gets the dialog, which stays open until the callback
     * dismisses it.
     */
    public interface OnDialogClick {
        void dialog_ok(Dialog dialog);
    }

    /**
     * True for LARGE and XLARGE screen layouts.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when the device maker is Sony.
     */
    public static boolean phoneIsSony(Context context) {
        return "sony".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Shows a dialog with a title, a message and one button. Clicking the button runs the callback
     * with the dialog; the dialog is not closed by the click itself.
     *
     * @param title   string resource of the title
     * @param message the message text
     * @param onClick runs on the button click
     */
    public static void showDialogOneButton(Context context, int title, String message, final OnDialogClick onClick) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        // Replaced after show so that the click does not dismiss the dialog on its own.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> onClick.dialog_ok(dialog));
    }
}
