package com.zalnotra.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast helpers: plain system toasts and a centred custom toast.
 */
public class TKToast {

    /**
     * Shows the text for the short duration.
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the text for the given duration (Toast.LENGTH_SHORT or Toast.LENGTH_LONG).
     */
    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * Shows the string resource for the given duration (Toast.LENGTH_SHORT or Toast.LENGTH_LONG).
     */
    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /**
     * Shows the text in the middle of the screen as white text on a rounded dark background.
     */
    public static void customToast(Context context, String text) {
        float density = context.getResources().getDisplayMetrics().density;
        int padH = KeyBoardUtil.dp2px(context, 16);
        int padV = KeyBoardUtil.dp2px(context, 10);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(8 * density);

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(padH, padV, padH, padV);
        textView.setBackground(background);

        Toast toast = new Toast(context);
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
