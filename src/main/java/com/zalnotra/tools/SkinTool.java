package com.zalnotra.tools;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.velmeren.plus.R;

/**
 * Supplies the loading image shown while a room is being joined.
 */
public class SkinTool {

    private static SkinTool mInstance;

    private SkinTool() {
    }

    public static synchronized SkinTool getmInstance() {
        if (mInstance == null) {
            mInstance = new SkinTool();
        }
        return mInstance;
    }

    /**
     * Puts the loading drawable into the given view and starts its animation.
     *
     * @param context    context the drawable is loaded from
     * @param imageView  view that shows the loading animation
     */
    public void setLoadingSkin(Context context, ImageView imageView) {
        Drawable loading = context.getDrawable(R.drawable.skintool_loading);
        imageView.setImageDrawable(loading);
        ((Animatable) loading).start();
    }
}
