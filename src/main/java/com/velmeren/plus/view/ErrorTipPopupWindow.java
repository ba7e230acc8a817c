/*
 * A small popup that shows an error message with one OK button that dismisses it. The constructor
 * stores the activity and title and builds the view at once. showAtScreenBottom shows it only
 * while the host activity is alive. popOutShadow dims the activity window and restores it when the
 * popup is dismissed.
 */
package com.velmeren.plus.view;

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

import com.zalnotra.tools.KeyBoardUtil;
import com.velmeren.plus.R;

public class ErrorTipPopupWindow extends PopupWindow implements View.OnClickListener {

    private Button room_needs_pwd_ok;
    private Activity activity;
    private String title;
    private TextView tv_room_need_pwd;

    public ErrorTipPopupWindow(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
        initView();
    }


    private void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.tk_layout_login_error_dialog, null);
        room_needs_pwd_ok = view.findViewById(R.id.room_needs_pwd_ok);
        room_needs_pwd_ok.setOnClickListener(this);
        tv_room_need_pwd = view.findViewById(R.id.tv_room_need_pwd);
        // A null title keeps whatever text the layout defines.
        if (title != null) {
            tv_room_need_pwd.setText(title);
        }
        //设置弹出窗体的View
        this.setContentView(view);

        //设置弹出窗体的宽
        this.setWidth(KeyBoardUtil.dp2px(activity, 300));

        //设置弹出窗体的高
        this.setHeight(KeyBoardUtil.dp2px(activity, 200));

        //设置弹出窗体可点击
        this.setFocusable(true);
        this.setTouchable(true);
        // Outside touches dismiss the popup. The BitmapDrawable background set next is what older
        // platform versions need before outside touches take effect.
        this.setOutsideTouchable(true);

        //设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());

        // Lets the window resize when the soft keyboard opens.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.room_needs_pwd_ok) {
            dismiss();
        }
    }

    /**
     * 居中显示
     *
     * @param parentView
     */
    public void showAtScreenBottom(View parentView) {
        // parentView's context must be an Activity, or the cast throws. A popup is shown only on a
        // live, active window, which avoids a window-token error on a finishing or destroyed
        // activity.
        if (parentView.getContext() != null
                && !((Activity) parentView.getContext()).isFinishing()
                && !((Activity) parentView.getContext()).isDestroyed()
                && (((Activity) parentView.getContext()).getWindow() != null)
                && ((Activity) parentView.getContext()).getWindow().isActive()) {
            // Centered on screen with no offset.
            showAtLocation(parentView, Gravity.CENTER, 0, 0);
        }
    }

    //产生背景变暗效果
    private void popOutShadow() {
        // The window is kept in a final local so the dismiss listener restores alpha on the same
        // window it dimmed.
        final Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.4f;
        window.setAttributes(lp);
        // This replaces any dismiss listener set earlier on the popup.
        this.setOnDismissListener(new OnDismissListener() {

            // 在dismiss中恢复透明度
            public void onDismiss() {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1f;
                window.setAttributes(lp);
            }
        });
    }
}
