package com.velmeren.plus.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalnotra.ui.view.EditTextWithDelView;

/**
 * The join screen's input field: an {@link EditTextWithDelView} that also tells an
 * {@link OnCloseShowListener} each time its clear button is shown or hidden, so the screen can move
 * other views out of the button's way.
 */
public class TkappEditTextWithDelView extends EditTextWithDelView {

    public interface OnCloseShowListener {
        /**
         * @param isShow true while the clear button shows
         */
        void onShow(boolean isShow);
    }

    private OnCloseShowListener onCloseShowListener;

    public TkappEditTextWithDelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCloseShowListener(OnCloseShowListener onCloseShowListener) {
        this.onCloseShowListener = onCloseShowListener;
    }

    @Override
    protected void updateDeleteButton() {
        super.updateDeleteButton();
        if (onCloseShowListener != null) {
            onCloseShowListener.onShow(getCompoundDrawables()[2] != null);
        }
    }
}
