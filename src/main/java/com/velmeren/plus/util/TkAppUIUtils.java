/*
 * Bundles Android UI helpers: status bar and fullscreen window flags, slide animations for views,
 * a click throttle keyed by tag, dp conversion and a tablet check. It also caches room form values
 * and a room-bound user id in the "RoomNuberAndNick" SharedPreferences file. The static
 * identityBeanList is filled only by initDentity, and both getRole and onCatchRoom read it, so
 * initDentity must run before them. Until it does, role lookups find nothing and yield "" or leave
 * the label unchanged.
 */
package com.velmeren.plus.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnotra.ui.view.SpaceEditText;
import com.zalnotra.utils.DataUtil;
import com.zalnotra.utils.SharePreferenceUtil;
import com.velmeren.plus.R;
import com.velmeren.plus.ui.bean.IdentityBean;

import java.util.ArrayList;
import java.util.List;

public class TkAppUIUtils {

    public static final boolean IsGoogle =false;

    /**
     * Shared by every caller and empty until initDentity fills it. Each initDentity call rebuilds
     * it in full.
     */
    public static List<IdentityBean> identityBeanList = new ArrayList<>();

    /**
     * Milliseconds within which isFastClick treats a repeated same-tag click as too fast.
     */
    public static final long CLICK_TIME = 500;

    /**
     * The layout flags let content draw under the status bar, so the layout must leave room for
     * the bar itself. setSystemUiVisibility replaces the whole visibility mask, so any
     * light-status-bar flag set earlier is dropped here.
     */
    public static void transparentStatusBar(Activity activity) {
        Window window = activity.getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //取消半透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(uiVisibility); // 设置系统UI显示模式
        window.setStatusBarColor(Color.TRANSPARENT);

    }

    //isShow为true时退出全屏显示状态栏，false时全屏隐藏状态栏
    public static  void onShowHideBarUi(Activity activity, boolean  isShow) {
        // FLAG_FULLSCREEN hides the status bar, so clearing it brings the bar back.
        if (isShow) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // 设置文字颜色
    //true为白色  false为黑色
    public static void setStatusBarTextColor(Activity activity, boolean isBlockTextColor) {
        Window window = activity.getWindow();
        // Reads the current mask and changes one bit, so the layout flags set by
        // transparentStatusBar are kept.
        int uiVisibility = window.getDecorView().getSystemUiVisibility();
        if (isBlockTextColor) {
            uiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 清除黑色文字/图标的标志值
        } else {
            uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(uiVisibility);
    }

    /**
     * Moves the view up by offset pixels over 300 ms. The target is absolute, so repeated calls do
     * not stack, and roleBackView animates back to 0.
     */
    public static void rolemoveUpView(View view, int offset) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", -offset);
        animator.setDuration(300);
        animator.start();
    }

    public static void roleBackView(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0);
        animator.setDuration(300);
        animator.start();
    }

    private static String topTag;
    public static long lastTime = 0;

    /**
     * Returns true only when tag equals the previous tag and less than CLICK_TIME has passed. A
     * true result leaves lastTime alone, so the window counts from the last accepted click.
     * Example with tag "a" at 0, 300 and 700 ms: 0 is accepted because topTag is empty, 300 is
     * rejected (300 < 500), and 700 is accepted. Any other tag is accepted and becomes the new
     * topTag.
     */
    public static boolean isFastClick(String tag) {


        if (!org.apache.http.util.TextUtils.isEmpty(topTag)) {
            if (topTag.equals(tag)) {
                topTag = tag;
                long currentTime = System.currentTimeMillis();
                // Math.abs also treats a clock that moved backwards by under 500 ms as a fast
                // click.
                if (Math.abs(currentTime - lastTime) < CLICK_TIME) {
                    return true;
                }
            }
        }
        lastTime = System.currentTimeMillis();
        topTag = tag;
        return false;
    }

    /**
     * Returns the cached userId only when it has not expired, the stored roomId equals rid and the
     * stored role equals role; otherwise it returns "". rid must be non-null. The "rId" key is
     * separate from "roomId". It is written when empty or equal. When a different rid is stored,
     * "rId" is left as is and "selfIsOrNotChat" is set to "yes" instead.
     */
    public static String getCatchUserId(Activity context, String rid, int role) {
        SharedPreferences p = context.getSharedPreferences("RoomNuberAndNick", Activity.MODE_PRIVATE);
        SharedPreferences.Editor c = p.edit();
        String saveRid = p.getString("rId", "");
        if (!saveRid.isEmpty()) {
            if (!rid.toString().equals(saveRid)) {
                SharePreferenceUtil.putString(context, "selfIsOrNotChat", "yes");
            } else {
                c.putString("rId", rid.toString());
            }

        } else {
            c.putString("rId", rid.toString());
        }
        // 缓存超过两小时则清空
        boolean isMoreTwoHours = DataUtil.moreThan2Hours(p.getLong("time", 0L));
        // This branch also resets role to -1, while the mismatch branch below keeps the stored
        // role.
        if (isMoreTwoHours) {
            c.putLong("time", 0L);
            c.putString("userId", "");
            c.putString("roomId", "");
            c.putInt("role", -1);
            c.commit();
        } else {
            String r = p.getString("roomId", "");
            int ro = p.getInt("role", -1);
            // A stored role of 98 is compared as 2. For example, stored roomId "123" with role 98,
            // called with rid "123" and role 2, returns the stored userId.
            if (ro == 98) {
                ro = 2;
            }
            if (!r.isEmpty() && r.equals(rid) && ro == role) {
                return p.getString("userId", "");
            }
            // Any mismatch clears the cached id, so the next call returns "" until new values are
            // saved.
            c.putLong("time", 0L);
            c.putString("userId", "");
            c.putString("roomId", "");
            c.commit();
        }
        return "";
    }


    /**
     * Role is stored as text, and onCatchRoom parses it back with Integer.valueOf, so a
     * non-numeric value makes that call throw NumberFormatException.
     */
    public static void saveRoomNuberAndNick(Activity activity, String roomnumber, String nick, String role) {
        SharedPreferences p = activity.getSharedPreferences("RoomNuberAndNick", Activity.MODE_PRIVATE);
        SharedPreferences.Editor c = p.edit();
        c.putString("RoomNumber", roomnumber);
        c.putString("Nick", nick);
        c.putString("Role", role);
        c.commit();
    }

    /**
     * Fills the three fields from saved values and returns the role as an int, defaulting to 2
     * when none was saved. If no bean matches the saved role, the label keeps its old text but the
     * parsed role is still returned.
     */
    public static int onCatchRoom(Activity activity, SpaceEditText roomnumber, EditText nick, TextView role) {
        SharedPreferences p = activity.getSharedPreferences("RoomNuberAndNick", Activity.MODE_PRIVATE);
        roomnumber.setText(p.getString("RoomNumber", ""));
        nick.setText(p.getString("Nick", ""));
        String roles = p.getString("Role", "");
        if (TextUtils.isEmpty(roles)) {
            role.setText(getRole(2));
            return 2;
        } else {
            int roleint = Integer.valueOf(roles);
            for (int i = 0; i < identityBeanList.size(); i++) {
                IdentityBean identityBean = identityBeanList.get(i);
                if (identityBean.getUserrole() == roleint) {
                    role.setText(identityBean.getName());
                    break;
                }
            }
            return roleint;
        }
    }

    /**
     * Returns the name of the first bean with that role, or "" when none matches or the list is
     * empty.
     */
    public static String getRole(int role) {
        for (IdentityBean bean : identityBeanList) {
            if (bean.getUserrole() == role)
                return bean.getName();
        }
        return "";
    }

    public static void initDentity(Activity activity) {

        identityBeanList.clear();
        // The two arrays are paired by index, so tkapp_roles must be at least as long as
        // tkapp_role_list, or the loop throws ArrayIndexOutOfBoundsException.
        String[] stRole = activity.getResources().getStringArray(R.array.tkapp_role_list);
        int[] roles = activity.getResources().getIntArray(R.array.tkapp_roles);
        for (int i = 0; i < stRole.length; i++) {
            identityBeanList.add(new IdentityBean(roles[i], stRole[i]));
        }

    }

    /**
     * True for the large and xlarge screen size classes.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * The cast truncates. At density 1.5, 10dp gives 15 and 1.5dp gives 2.25, which becomes 2.
     */
    public static int dp2px(Activity activity, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, activity.getResources().getDisplayMetrics());
    }

}
