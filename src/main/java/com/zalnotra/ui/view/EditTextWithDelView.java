package com.zalnotra.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.velmeren.plus.R;

/**
 * Input field with a clear button drawn at its right end. The button shows only while the field
 * has focus and holds text; tapping it empties the field. Focus changes are also reported to an
 * {@link OnFocusListener}, e.g. so the screen can swap the field's background.
 */
public class EditTextWithDelView extends EditText {

    /** Told whenever the field gains or loses focus. */
    public interface OnFocusListener {
        /**
         * @param isView true when the field has just gained focus, false when it has lost it
         */
        void onFocus(boolean isView);
    }

    private final Drawable mDeleteDrawable;
    private OnFocusListener mOnFocusListener;

    public EditTextWithDelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDeleteDrawable = context.getResources().getDrawable(R.drawable.edittextwithdelview_delete);
        mDeleteDrawable.setBounds(0, 0, mDeleteDrawable.getIntrinsicWidth(), mDeleteDrawable.getIntrinsicHeight());
        updateDeleteButton();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDeleteButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnFocusListener(OnFocusListener listener) {
        this.mOnFocusListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDeleteButton();
        if (mOnFocusListener != null) {
            mOnFocusListener.onFocus(focused);
        }
    }

    /**
     * A finger lifted over the clear button (the strip between the right padding and the
     * button's left edge) empties the field.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mDeleteDrawable) {
            int right = getWidth() - getPaddingRight();
            if (event.getX() <= right && event.getX() >= right - mDeleteDrawable.getBounds().width()) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    /** Puts the clear button at the right end when focused with text, else removes it. */
    protected void updateDeleteButton() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = hasFocus() && length() > 0 ? mDeleteDrawable : null;
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }
}
