/*
 * Builds a fixed-size popup that shows an error message with a single button that closes it. Both
 * constructors store the message and an optional button label, then call initView. initView
 * inflates tk_layout_login_error_dialog, fills in the texts, sizes the window and makes it
 * focusable and dismissable by outside touches. showAtScreenBottom displays the popup centered in
 * the window, and only while the view's hosting activity is alive and its window is active.
 */
package com.velmeren.plus.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velmeren.plus.R;
import com.velmeren.plus.util.TkAppUIUtils;

public class ErrorTipPopupWindow extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private Button room_needs_pwd_ok;
    private TextView tv_room_need_pwd;
    private String title;
    private String confirmBtnString;

    public ErrorTipPopupWindow(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
        initView();
    }

    public ErrorTipPopupWindow(Activity activity, String title, String confirmBtnString) {
        this.activity = activity;
        this.title = title;
        this.confirmBtnString = confirmBtnString;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.tk_layout_login_error_dialog, null);
        room_needs_pwd_ok = contentView.findViewById(R.id.room_needs_pwd_ok);
        room_needs_pwd_ok.setOnClickListener(this);

        tv_room_need_pwd = contentView.findViewById(R.id.tv_room_need_pwd);

        // A null message keeps the layout's own text, and the button label is replaced only when
        // it is non-empty.
        if (title != null) {
            tv_room_need_pwd.setText(title);
        }

        if (confirmBtnString != null && !confirmBtnString.isEmpty()) {
            room_needs_pwd_ok.setText(confirmBtnString);
        }


        setContentView(contentView);

        // The window gets a fixed 300 by 200 size through TkAppUIUtils.dp2px, whatever the length
        // of the message.
        setWidth(TkAppUIUtils.dp2px(activity, 300));
        setHeight(TkAppUIUtils.dp2px(activity, 200));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        // An empty background drawable is set because on some platform versions PopupWindow only
        // dismisses on outside touches when it has a background.
        setBackgroundDrawable(new BitmapDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.room_needs_pwd_ok) {
            this.dismiss();
        }
    }

    public void showAtScreenBottom(View view) {

        // Showing a window over a finishing or destroyed activity fails, so the popup is shown
        // only when all of these checks pass. Otherwise the call does nothing.
        if (view.getContext() != null &&
                !(((Activity)(view.getContext())).isFinishing())
                && !(((Activity)(view.getContext())).isDestroyed())
                && ((Activity)(view.getContext())).getWindow() != null
                && ((Activity)(view.getContext())).getWindow().isActive())
            showAtLocation(view, Gravity.CENTER, 0, 0);
    }


    private void popOutShadow() {
        final Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.4f;
        window.setAttributes(params);

        // 监听PopupWindow关闭事件，关闭时将透明度设置回1，相当于取消透明度
        setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
            }
        });

    }
}
