package com.talmeno.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard opening and closing. It watches the visible-frame height of the
 * activity's decor view on every layout: a drop of more than KEYBOARD_MIN_HEIGHT px counts as the
 * keyboard showing, a rise of more than that as it hiding, and the change is passed as the
 * height. Smaller changes only update the remembered height.
 */
public class SoftKeyBoardListener {

    private static final int KEYBOARD_MIN_HEIGHT = 200;

    /** Visible-frame height at the last layout; 0 until the first layout. */
    private int rootViewVisibleHeight;
    private final OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                onVisibleHeight(r.height());
            }
        });
    }

    private void onVisibleHeight(int visibleHeight) {
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = visibleHeight;
            return;
        }
        if (rootViewVisibleHeight == visibleHeight) {
            return;
        }
        if (rootViewVisibleHeight - visibleHeight > KEYBOARD_MIN_HEIGHT) {
            listener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
        } else if (visibleHeight - rootViewVisibleHeight > KEYBOARD_MIN_HEIGHT) {
            listener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
        }
        rootViewVisibleHeight = visibleHeight;
    }

    /**
     * Starts watching activity's decor view and reports to listener.
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity, listener);
    }

    public interface OnSoftKeyBoardChangeListener {
        /** The keyboard opened; height is how much the visible frame shrank, in px. */
        void keyBoardShow(int height);

        /** The keyboard closed; height is how much the visible frame grew, in px. */
        void keyBoardHide(int height);
    }
}
