package com.zalnotra.tools;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

/**
 * Moves a view up while the soft keyboard is shown and back down when it hides.
 */
public class AnimationUtil {

    /** Distance in dp used when the caller gives none. */
    private static final int DEFAULT_MOVE_UP_DP = 100;
    private static final long DURATION = 300;

    private static AnimationUtil instance;

    private final Context context;

    private AnimationUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AnimationUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AnimationUtil(context);
        }
        return instance;
    }

    /**
     * Moves the view up by the default distance.
     */
    public void rolemoveUpView(View view) {
        rolemoveUpView(view, DEFAULT_MOVE_UP_DP);
    }

    /**
     * Moves the view up by the given distance in dp.
     */
    public void rolemoveUpView(View view, int dp) {
        float distance = dp * context.getResources().getDisplayMetrics().density;
        ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), -distance)
                .setDuration(DURATION)
                .start();
    }

    /**
     * Moves the view back to its laid-out position.
     */
    public void roleBackView(View view) {
        ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), 0f)
                .setDuration(DURATION)
                .start();
    }
}
