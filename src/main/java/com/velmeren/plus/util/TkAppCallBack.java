/*
 * Turns room-join results and kick-out notices into messages for the user. The activity and two
 * layouts are passed to the constructor, and setRoom records the room id, nickname and role that
 * callBack saves after a successful join. callBack hides the loading view, then uses the result
 * code to choose a toast, a bottom popup or no message. errorTipDialog shows that popup, dims the
 * window while it is open and restores the window on dismiss. Apart from onKickOut and callBack,
 * the notification callbacks have empty bodies.
 */
package com.velmeren.plus.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talmeno.Config;
import com.talmeno.utils.TKLog;
import com.rennelix.interfaces.JoinmeetingCallBack;
import com.rennelix.interfaces.MeetingNotify;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.velmeren.plus.R;
import com.velmeren.plus.ui.dialog.ErrorTipPopupWindow;
import com.velmeren.room.TKRoomManager;

public class TkAppCallBack implements MeetingNotify, com.zalnotra.interfaces.MeetingNotify, JoinmeetingCallBack,com.zalnotra.interfaces.JoinmeetingCallBack {


    /**
     * These three fields are filled only by setRoom and are read by callBack, so setRoom has to
     * run before a join result arrives or the save on success stores nulls and role 0.
     */
    private String nickname;
    private String roomId;
    private Activity activity;
    /**
     * Kept between calls so errorTipDialog can see whether a popup is still on screen and avoid
     * stacking a second one.
     */
    private ErrorTipPopupWindow errorTipPopupWindow;
    private LinearLayout llContent;
    private int role;
    /**
     * Loading view that callBack hides first thing for every result code.
     */
    private RelativeLayout loadGif;

    public TkAppCallBack(Activity activity, LinearLayout llContent, RelativeLayout loadGif) {
        this.activity = activity;
        this.llContent = llContent;
        this.loadGif = loadGif;
    }

    @Override
    public void onEnterRoomFailed(int code, String message) {

    }

    @Override
    public void onCameraDidOpenError() {

    }

    @Override
    public void onClassBegin() {

    }

    @Override
    public void onClassDismiss() {


    }

    @Override
    public void onKickOut(int reason, String userId) {


        // For a repeat-login kick, the dialog names the user from the room manager when that user
        // is found, and otherwise falls back to a generic toast.
        if (reason == RoomVariable.Kickout_Repeat) {
            if (TKRoomManager.getInstance().getUser(userId) != null) {
                Tools.showDialogOneButton(activity, R.string.tkapp_remind, activity.getString(R.string.tkapp_kick_tes_out_tip, TKRoomManager.getInstance().getUser(userId).getNickName()), dialog -> {
                    dialog.dismiss();

                });
                // The stored teacher is cleared only when the kicking user was found, not in the
                // toast branch.
                RoomSession.getInstance().setTeacherNew(null);
            } else {

                TKToast.showToast(activity,activity.getString(R.string.kick_out_tip), Toast.LENGTH_LONG);

            }
        } else if (reason == RoomVariable.Kickout_ChairmanKickout) {

            Tools.showDialogOneButton(activity, R.string.tkapp_remind, activity.getString(R.string.tkapp_chairman_kick_out), dialog -> {

                dialog.dismiss();
            });
        } else if (reason == RoomVariable.Kickout_ClassFinsh) {
            TKToast.showToast(activity, activity.getString(R.string.tkapp_chairman_class_finsh), Toast.LENGTH_LONG);
        } else if (reason == RoomVariable.Kickout_ClassCancel) {
            TKToast.showToast(activity,activity.getString(R.string.tkapp_chairman_class_cancel), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void joinRoomComplete() {

    }

    @Override
    public void onWarning(int warning) {

    }


    @Override
    public void callBack(int nRet) {
        // Hidden before any branching, so the early returns for 4103 and 4117 also leave the
        // loading view gone.
        loadGif.setVisibility(View.GONE);

        // Zero is the only code that saves the room number, nickname and role, with role stored as
        // text, for example 2 becomes "2". Every other code either shows a message or stays
        // silent.
        if (nRet == 0) {
            TkAppUIUtils.saveRoomNuberAndNick(activity, roomId, nickname, String.valueOf(role));
        } else if (nRet == 41) {
            // 不做提示
        } else if (nRet == 63) {
            // Several codes share one string: 4008, 4012, 4002, 1002 and 4110 all show the 4008
            // text.
            errorTipDialog(activity, activity.getString(R.string.tkapp_checkmeeting_error_63));
        } else if (nRet == 64 || nRet == 100) {          //消息取得错误

        } else if (nRet == 101) {
            //服务连接错误 包括前端获取IP失败，SDK无法与远端服务建立连接
            errorTipDialog(activity, activity.getString(R.string.tkapp_checkmeeting_error_5005));
        } else if (nRet == -235) {
            TKToast.showToast(activity, activity.getString(R.string.tkapp_checkmeeting_error_235), Toast.LENGTH_SHORT);
        } else if (nRet == 152) {
            // 不做提示

        } else if (nRet == 4008 || nRet == 4012 || nRet == 4002 || nRet == 1002) {
            errorTipDialog(activity, activity.getString(R.string.tkapp_checkmeeting_error_4008));
        } else if (nRet == 4110) {
            errorTipDialog(activity, activity.getString(R.string.tkapp_checkmeeting_error_4008));
        } else if (nRet == 4007) {
            errorTipDialog(activity, activity.getString(R.string.tkapp_checkmeeting_error_4007));
        } else if (nRet == 3001) {
            errorTipDialog(activity, activity.getString(R.string.tkapp_checkmeeting_error_3001));
        } else if (nRet == 3002) {
            errorTipDialog(activity, activity.getString(R.string.tkapp_checkmeeting_error_3002));
        } else if (nRet == 3003) {
            errorTipDialog(activity, activity.getString(R.string.tkapp_checkmeeting_error_3003));
        } else if (nRet == 3004) {
            errorTipDialog(activity, activity.getString(R.string.tkapp_checkmeeting_error_3004));
        } else if (nRet == 4109) {
            errorTipDialog(activity, activity.getString(R.string.tkapp_checkmeeting_error_4109));   //当前老师已锁定教室
        } else if (nRet == 4103) {
            // Returns without any message. Because this is the last statement reached for this
            // code, it behaves the same as the silent branches for 41 and 152.
            return;
        } else if (nRet == 4111) {
            errorTipDialog(activity, activity.getString(R.string.tkapp_checkmeeting_error_4111));      //房间不存在
        } else if (nRet == 4112) {
            errorTipDialog(activity, activity.getString(R.string.tkapp_checkmeeting_error_4112));       //服务到期
        } else if (nRet == 4020) {
            errorTipDialog(activity, activity.getString(R.string.tkapp_checkmeeting_error_4020));      //房间达到上限
        } else if (nRet == 4113) {
            errorTipDialog(activity, activity.getString(R.string.tkapp_checkmeeting_error_4113));//房间已结束
        } else if (nRet == 1502) {
            //直播人数超限
            TKToast.showToast(activity,activity.getString(R.string.tkapp_checkmeeting_error_1502), Toast.LENGTH_LONG);

        }else if(nRet == 4116){
            TKToast.showToast(activity,activity.getString(R.string.tkapp_error_4116), Toast.LENGTH_LONG);

        }else if(nRet == 4117){
            return;
        } else if (nRet == 5300) {
            // The 5300 message depends on the role set through setRoom, with role 6 getting a
            // different text from every other role.
            if (role == 6) {
                TKToast.showToast(activity,activity.getString(R.string.tkapp_join_room_5300_audio), Toast.LENGTH_LONG);
            } else {
                TKToast.showToast(activity, activity.getString(R.string.tkapp_admin_join_room_message), Toast.LENGTH_LONG);
            }
        } else if (nRet == 7002) {

            TKToast.showToast(activity, activity.getString(R.string.tkapp_error_7002), Toast.LENGTH_LONG);
        } else if (nRet == -2 || nRet == 3 || nRet == 11 || nRet == 801 || nRet == 802) {
            // The code itself is passed as a format argument, so the user sees which of these
            // network-wait codes occurred.
            errorTipDialog(activity, activity.getString(R.string.tkapp_WaitingForNetwork, nRet));

        } else if (nRet == -1) {
            //http请求错误
            errorTipDialog(activity, activity.getString(R.string.tkapp_getroommessageerror));
        } else if (nRet == 2) {
            // Code 2 is the only branch that uploads a log and leaves the room before telling the
            // user to contact support.
            TKLog.uploadLogWithLeaveRoom("type=tk_leave_room_error&message=LoginActivity.callBack(nRet == 2 )");
            //消息取得错误
            TKRoomManager.getInstance().leaveRoom();
            errorTipDialog(activity, activity.getString(R.string.tkapp_please_contact_customer, nRet));
        } else {
            // Any code not matched above, such as 9999, reaches this fallback and is shown with
            // its number in the support message.
            errorTipDialog(activity, activity.getString(R.string.tkapp_please_contact_customer, nRet));
        }
    }

    @Override
    public void onLeftRoomComplete() {

    }

    // 显示错误提示弹窗，非主线程或页面不可用时忽略
    public void errorTipDialog(final Activity activity, final String message) {
        // Compares the thread name with "main", so a call from any other thread returns and the
        // message is dropped rather than posted to the UI thread.
        if (!Thread.currentThread().getName().equals("main")) {
            return;
        }
        // A null activity passes these checks but then fails the window check below, so nothing is
        // shown.
        if (activity != null) {
            if (activity.isFinishing()) {
                return;
            }
            if (activity.isDestroyed()) {
                return;//如果已经被销毁，就不能再提示了
            }
        }
        if (activity != null && activity.getWindow() != null) {
            // When Config.uriUrl is set, a custom toast replaces the popup and the dimming is
            // skipped.
            if (!TextUtils.isEmpty(Config.uriUrl)) {
                TKToast.customToast(activity, message);
                return;
            }
            // A new popup is created only if none has been created or the last one is closed. A
            // second error arriving while a popup is showing is ignored.
            if (errorTipPopupWindow == null || !errorTipPopupWindow.isShowing()) {
                errorTipPopupWindow = new ErrorTipPopupWindow(activity, message);
                errorTipPopupWindow.showAtScreenBottom(llContent);
                Window window = activity.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // Dims the whole window to 40% opacity behind the popup. The dismiss listener
                // below sets it back to fully opaque, so removing that listener would leave the
                // screen dimmed.
                lp.alpha = 0.4f;
                window.setAttributes(lp);
                errorTipPopupWindow.setOnDismissListener(() -> {
                    WindowManager.LayoutParams lp1 = window.getAttributes();
                    lp1.alpha = 1f;
                    window.setAttributes(lp1);

                });
            }

        }
    }

    /**
     * Must be called before the join result reaches callBack, because the success branch reads
     * these values to save them.
     */
    public void setRoom(String roomId,String nickname,int role) {
        this.roomId = roomId;
        this.nickname = nickname;
        this.role = role;

    }

    @Override
    public void onRoomDestroy() {

    }

    @Override
    public void onOpenEyeProtection(boolean enabled) {

    }
}
