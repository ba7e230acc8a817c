/*
 * Shows a small popup with two choices, the whole time span or a specific range, and reports the
 * pick through OnChooseTimeClickListener. Each choice shows its own check image and hides the
 * other's, so after any tap exactly one of the two is visible. Choosing all time clears the range
 * text and closes the popup. Choosing a range leaves it open so the caller can fill in the text
 * through setTimeRangeText.
 */
package com.velmeren.plus.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velmeren.plus.R;

public class ChooseTimeRangePopup {
    private final PopupWindow popupWindow;
    private ImageView ivSelectAllTime, ivSelectTimeRange;
    private TextView tvChooseAllTime, tvSelectTimeRange;
    private final ConstraintLayout clSelectTimeRange;
    private OnChooseTimeClickListener listener;

    public ChooseTimeRangePopup(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_time_range, null);
        // The final true makes the popup focusable, and with outside touches enabled, a tap
        // outside it or the back key closes it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        ivSelectAllTime = view.findViewById(R.id.ivSelectAllTime);
        ivSelectTimeRange = view.findViewById(R.id.ivSelectTimeRange);
        tvChooseAllTime = view.findViewById(R.id.tvChooseAllTime);
        tvSelectTimeRange = view.findViewById(R.id.tvSelectTimeRange);
        clSelectTimeRange = view.findViewById(R.id.clSelectTimeRange);

        tvChooseAllTime.setOnClickListener(v -> {
            ivSelectTimeRange.setVisibility(View.INVISIBLE);
            ivSelectAllTime.setVisibility(View.VISIBLE);
            // The listener runs before the text is cleared and the popup dismissed, so during the
            // callback the popup is still showing.
            if (listener != null) listener.onChooseAllTime();

            tvSelectTimeRange.setText("");
            dismiss();
        });

        clSelectTimeRange.setOnClickListener(v -> {
            ivSelectAllTime.setVisibility(View.INVISIBLE);
            ivSelectTimeRange.setVisibility(View.VISIBLE);
            if (listener != null) listener.onChooseTimeRange();
        });
    }

    public void showBelow(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // NO_GRAVITY makes x and y absolute screen coordinates, so the popup's top-left corner
        // sits at the anchor's left edge, just below its bottom.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0],
                location[1] + anchor.getHeight());
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void setOnChooseTimeClickListener(OnChooseTimeClickListener listener) {
        this.listener = listener;
    }

    public void setTimeRangeText(String text) {
        if (tvSelectTimeRange != null) {
            tvSelectTimeRange.setText(text);
        }
    }

    public interface OnChooseTimeClickListener {
        void onChooseAllTime();

        void onChooseTimeRange();
    }
}
