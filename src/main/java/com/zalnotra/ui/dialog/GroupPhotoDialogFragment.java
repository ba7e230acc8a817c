/*
 * Runs a group-photo dialog that shows a countdown and a live camera preview, grabs one frame as a
 * bitmap, uploads it, and reports join, unjoin or upload to the room's super users. initView binds
 * the views, sets up the preview renderer, sizes the video area and starts the countdown, then
 * starts the preview 300 ms later through setJoinClick. The start button attaches the frame
 * listener and swaps the preview for the captured image after 100 ms; the upload button saves that
 * bitmap to MediaStore and posts the file. listener, userBitmap and isPreviewStarted are shared
 * across these steps, and setActivity and setData must run before the dialog is shown.
 */
package com.zalnotra.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.talmeno.http.HttpHelp;
import com.talmeno.http.RequestParams;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.thirdpartysource.lang3.StringUtils;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.tools.ImageUtils;
import com.zalnotra.tools.PermissionUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.holder.TkSurfaceViewRenderer;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.EglBase;
import org.tkwebrtc.EglRenderer;

public class GroupPhotoDialogFragment extends BaseFragmentDialog {
    /**
     * Request code used when asking for permissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_GROUP_PHOTO_PERMISSIONS = 1025;
    private View contentView;
    private Activity     mActivity;
    private TextView     tv_down_desc;
    private CountDownTimer countDownTimer;
    /**
     * Countdown length in seconds; initView reads it once to build the timer.
     */
    private int time=0;
    private String groupPhotoId;
    private ImageView iv_add_photo;
    private RelativeLayout rlyt_video;
    private LinearLayout  llyt_content_reset;
    private LinearLayout  llyt_content_select;
    private TextView tv_cancel;
    private TextView tv_start;
    private TextView tv_reset;
    private TextView tv_unload;
    private TextView tv_note;
    /**
     * Latest frame delivered by listener; it keeps its old value, possibly null, if no frame has
     * arrived.
     */
    private Bitmap userBitmap ;
    private TkSurfaceViewRenderer surface_view;
    private EglBase photoEglBase;
    private boolean  isUploadPhoto;
    /**
     * Set when setJoinClick runs before the view exists; initView then skips the join message and
     * clears the flag.
     */
    private boolean isShow;
    /**
     * Non-null from preview start until a capture finishes; the countdown's onFinish reads null as
     * "a capture was taken or the preview was never armed".
     */
    private EglRenderer.FrameListener listener;
    private boolean isFrontCamera;
    private boolean isJoinGroup;// 用户处于参加状态中
    /**
     * Stops onRequestPermissionsResult from starting a second preview while one is already
     * running.
     */
    private boolean isPreviewStarted;

    /**
     * Must be called before the dialog is shown, because the permission checks, MediaStore insert
     * and toasts all use mActivity.
     */
    public void setActivity(Activity activity, boolean isFrontCamera) {
        this.mActivity=activity;
        this.isFrontCamera=isFrontCamera;
    }

    /**
     * If the view is not created yet, it only records the request in isShow and returns, and
     * initView calls it again 300 ms after setup. Without camera permission it requests
     * permissions and stops here; onRequestPermissionsResult re-enters once the camera is granted.
     */
    public void setJoinClick(){
        if (contentView == null) {
            isShow = true;
            return;
        }
        llyt_content_select.setVisibility(View.VISIBLE);
        tv_note.setVisibility(View.VISIBLE);
        tv_start.setVisibility(View.VISIBLE);
        iv_add_photo.setVisibility(View.GONE);
        surface_view.setVisibility(View.VISIBLE);
        if (!hasCameraPermission()) {
            requestGroupPhotoPermissions();
            return;
        }
        // A missing storage permission only triggers a request, and the preview still starts
        // below.
        if (!hasStoragePermission()) {
            requestGroupPhotoPermissions();
        }
        TKRoomManager.getInstance().startVideoTest(true, surface_view);
        isPreviewStarted = true;
        TKLog.uploadLog("[EDU_FLOW]type=GroupPhotoDialog&message=startVideoTest surface_view is null=" + (surface_view == null));
        // The listener only stores frames; it is attached to the renderer later, in onClickPhoto.
        listener = sourceBitmap -> userBitmap=sourceBitmap;
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasStoragePermission() {
        // Below Android 13 (TIRAMISU) it checks WRITE_EXTERNAL_STORAGE; from 13 on it checks
        // READ_MEDIA_AUDIO.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both API branches include CAMERA. It either requests at once or first shows an explanation
     * dialog whose confirm button makes the same request.
     */
    private void requestGroupPhotoPermissions() {
        String[] permissions;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        } else {
            permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.CAMERA};
        }
        // Copied into a local that is never reassigned so the dialog lambda can capture it.
        String[] requestPermissions = permissions;
        if (FunctionSetManage.getInstance().isHidePermissionDialog()) {
            PermissionUtil.request(this, Arrays.asList(requestPermissions), REQUEST_GROUP_PHOTO_PERMISSIONS, null);
        } else {
            String msg = getString(R.string.tk_permission_storage_desc) + "\n\n" + getString(R.string.tk_permission_photo_desc);
            Tools.showPermissionDialog(getActivity(), msg, dialog -> {
                dialog.dismiss();
                PermissionUtil.request(this, Arrays.asList(requestPermissions), REQUEST_GROUP_PHOTO_PERMISSIONS, null);
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_GROUP_PHOTO_PERMISSIONS) {
            if (hasCameraPermission() && !isPreviewStarted && contentView != null) {
                setJoinClick();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel publishes an unjoin message before dismissing; reset returns to the live preview
        // and re-arms the listener without checking permissions.
        if (v.getId() == R.id.tv_cancel) {
            setJoinMsg(false);
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.tv_start) {
            onClickPhoto(false);
        } else if (v.getId() == R.id.tv_reset) {
            llyt_content_reset.setVisibility(View.GONE);
            llyt_content_select.setVisibility(View.VISIBLE);
            tv_note.setVisibility(View.VISIBLE);
            iv_add_photo.setVisibility(View.GONE);
            surface_view.setVisibility(View.VISIBLE);
            TKRoomManager.getInstance().startVideoTest(true, surface_view);
            isPreviewStarted = true;
            TKLog.uploadLog("[EDU_FLOW]type=GroupPhotoDialog&message=startVideoTest surface_view is null=" + (surface_view == null));
            listener = sourceBitmap -> userBitmap=sourceBitmap;
        } else if (v.getId() == R.id.tv_unload) {
            onClickUpLoad();
        }
    }

    /**
     * Inserts userBitmap into MediaStore, titled with the current millisecond time, converts the
     * returned content URI to a file path and passes the file to joinGroupPhoto. Any exception
     * along the way clears isUploadPhoto and nothing is sent.
     */
    private void onClickUpLoad() {
        isUploadPhoto = true;
        try {
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), userBitmap, String.valueOf(System.currentTimeMillis()), null));

            if (!(TextUtils.isEmpty(uri.toString()))) {
                try {
                    File file = new File(ImageUtils.getRealFilePath(mActivity, ImageUtils.getFileUri(uri, mActivity)));
                    TKRoomManager.getInstance().getRoomProperties().getString("serial");
                    joinGroupPhoto(file);
                } catch (JSONException e) {
                    isUploadPhoto = false;
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            isUploadPhoto = false;
            e.printStackTrace();
        }
    }

    /**
     * Attaches the listener at scale 1 for a full-size frame. After 100 ms it shows the captured
     * bitmap, stops the camera test and detaches the listener. If no frame arrived in that window,
     * the image view keeps what it had. The only shown caller passes isUnLoad false, so uploading
     * is left to the upload button or the countdown.
     */
    private void onClickPhoto(boolean isUnLoad){
        if (!hasCameraPermission()) {
            requestGroupPhotoPermissions();
            return;
        }
        surface_view.addFrameListener(listener,1);
        Handler handler =new Handler();
        handler.postDelayed(() -> {
            llyt_content_select.setVisibility(View.GONE);
            tv_note.setVisibility(View.GONE);
            llyt_content_reset.setVisibility(View.VISIBLE);
            iv_add_photo.setVisibility(View.VISIBLE);
            surface_view.setVisibility(View.GONE);
            if (userBitmap != null) {
                iv_add_photo.setImageBitmap(userBitmap);
            }
            TKRoomManager.getInstance().stopVideoTest();
            isPreviewStarted = false;
            TKLog.uploadLog("[EDU_FLOW]type=GroupPhotoDialog&message=stopVideoTest ");
            // Setting listener to null marks the capture as done, which the countdown's onFinish
            // uses to choose upload over dismiss.
            surface_view.removeFrameListener(listener);
            listener=null;

            if(isUnLoad){
                onClickUpLoad();
            }
        },100);



    }


    @Override
    protected int getLayoutResId() {
        // Picks the tablet or phone layout.
        return Tools.isPad(mContext)? R.layout.tk_layout_tools_group_photo:R.layout.tk_layout_tools_group_photo_phone;
    }

    /**
     * Call this before the dialog is shown, because initView reads time and isJoinGroup only once.
     */
    public void setData(String groupPhotoId, int time, boolean isJoinGroup){
        this.groupPhotoId=groupPhotoId;
        this.time=time;
        this.isJoinGroup=isJoinGroup;
    }

    @Override
    protected void initView(View contentView) {
        this.contentView = contentView;
        tv_down_desc = contentView.findViewById(R.id.tv_down_desc);
        iv_add_photo=contentView.findViewById(R.id.iv_add_photo);
        tv_cancel = contentView.findViewById(R.id.tv_cancel);
        rlyt_video = contentView.findViewById(R.id.rlyt_video);
        tv_start = contentView.findViewById(R.id.tv_start);
        tv_reset = contentView.findViewById(R.id.tv_reset);
        tv_unload = contentView.findViewById(R.id.tv_unload);
        llyt_content_select = contentView.findViewById(R.id.llyt_content_select);
        tv_note = contentView.findViewById(R.id.tv_note);
        llyt_content_reset = contentView.findViewById(R.id.llyt_content_reset);
        surface_view = contentView.findViewById(R.id.surface_view);
        // Tries a private EglBase first and falls back to the shared context from
        // TkVideoViewCatchUtils. If both fail, the dialog still opens with an uninitialised
        // renderer, and surfaceReady records this in the log.
        EglBase.Context sharedContext = null;
        boolean surfaceReady = false;
        try {
            photoEglBase = EglBase.create();
            sharedContext = photoEglBase.getEglBaseContext();
        } catch (Throwable t) {
            photoEglBase = null;
            TKLog.e("GroupPhotoDialogFragment create EglBase failed: " + t.getMessage());
        }
        if (sharedContext != null) {
            try {
                surface_view.init(sharedContext, null);
                surfaceReady = true;
            } catch (RuntimeException e) {
                TKLog.e("GroupPhotoDialogFragment init surface_view failed: " + e.getMessage());
            }
        }
        if (!surfaceReady) {
            EglBase.Context tkEgl = TkVideoViewCatchUtils.getmInstance().getEglBaseContext();
            if (tkEgl != null) {
                try {
                    surface_view.init(tkEgl, null);
                    surfaceReady = true;
                } catch (RuntimeException e) {
                    TKLog.e("GroupPhotoDialogFragment init surface_view with shared egl failed: " + e.getMessage());
                }
            } else {
                TKLog.e("GroupPhotoDialogFragment init surface_view: shared EGL context unavailable");
            }
        }
        TKLog.uploadLog("[EDU_FLOW]type=GroupPhotoDialog&message=surfaceInit=" + surfaceReady + "&ownEgl=" + (photoEglBase != null));
        // Keeps the preview surface drawn above the dialog's own window content.
        surface_view.setZOrderMediaOverlay(true);
        surface_view.setZOrderOnTop(true);
        tv_cancel.setOnClickListener(this);
        tv_start.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_unload.setOnClickListener(this);
        LinearLayout.LayoutParams parames = (LinearLayout.LayoutParams) rlyt_video.getLayoutParams();

        // Chooses the placeholder drawable from the room's width-to-height ratio.
        if(RoomInfo.getInstance().getWid_ratio()/RoomInfo.getInstance().getHid_ratio()==1.0){
            iv_add_photo.setImageResource(R.drawable.tk_group_photo_4_3);
        }else if(RoomInfo.getInstance().getWid_ratio()/RoomInfo.getInstance().getHid_ratio()==1.0){
            iv_add_photo.setImageResource(R.drawable.tk_group_photo);
        }
        // Tablet: height is (520*screenWidth/1024 − 150)*hid/wid. For example, a 2048 px width at
        // 16:9 gives (1040−150)*9/16 = 500.6, so 500. Phone: height is 330*screenHeight/768, so
        // 1080 gives 464, and width = 464*16/9 ≈ 824.
        if(Tools.isPad(mContext)) {
            parames.height =(int) ((520 * ScreenScale.getScreenWidth(mContext) / 1024 -150)* RoomInfo.getInstance().getHid_ratio() / RoomInfo.getInstance().getWid_ratio());
        }else{
            parames.height =(330*ScreenScale.getScreenHeight(mContext)/768);
            parames.width=(int) ((parames.height)*RoomInfo.getInstance().getWid_ratio()/RoomInfo.getInstance().getHid_ratio());
        }
        rlyt_video.setLayoutParams(parames);

        // Counts down time seconds, ticking each second. onTick shows whole seconds left, so 29
        // 999 ms shows 29; a time of 0 gives a zero-length timer.
        countDownTimer = new CountDownTimer(time * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                if (tv_down_desc != null) {
                    tv_down_desc.setText(mActivity.getString(R.string.tk_countdown_s, String.valueOf(millisUntilFinished / 1000)));
                }
            }
            public void onFinish() {
                // Does nothing once the fragment state is saved, so no dismiss or upload runs
                // after onSaveInstanceState.
                if (getFragmentManager() != null && getFragmentManager().isStateSaved()) {
                    return;
                }
                if (isVisible() && mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                    // A null listener means a capture happened or the preview was never armed, so
                    // it tries to upload. Otherwise the preview is still live and the dialog
                    // closes without a photo.
                    if (listener == null) {
                        onClickUpLoad();
                    } else {
                        dismissAllowingStateLoss();
                    }
                }
            }
        }.start();
        surface_view.postDelayed(()->setJoinClick(),300);
        // Sends a join message only if the user is not already joined and no early setJoinClick
        // call was recorded; isShow is then cleared.
        if(!isShow && !isJoinGroup){
            setJoinMsg(true);
        }
        isShow=false;
    }


    @Override
    protected void resolveBundle(Bundle bundle) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Makes the window transparent and undimmed, centred, and 620/1024 of the screen width.
        // Assigning FLAG_NOT_TOUCH_MODAL replaces the other flags and lets touches outside reach
        // the windows behind.
        Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0f;
        lp.width = ScreenScale.getScreenWidth(mContext) * 620 / 1024;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

    }

    /**
     * Cancels the timer after dismissing so onFinish cannot fire on a closed dialog.
     */
    public void dismiss() {
        super.dismiss();

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Releases the renderer, then the private EglBase, ignoring errors so dismiss cleanup carries
     * on. Nulling photoEglBase makes a repeat call skip it.
     */
    private void releasePhotoEgl() {
        if (surface_view != null) {
            try {
                surface_view.release();
            } catch (Throwable t) {
            }
        }
        if (photoEglBase != null) {
            try {
                photoEglBase.release();
            } catch (Throwable t) {
            }
            photoEglBase = null;
        }
    }

    @Override
    protected void initData() {
        // On every dismiss it stops the camera test and restores the camera position given to
        // setActivity. It then drops the listener, cancels the timer and releases the EGL
        // resources.
        getDialog().setOnDismissListener(dialogInterface -> {
            TKRoomManager.getInstance().stopVideoTest();
            TKLog.uploadLog("[EDU_FLOW]type=GroupPhotoDialog&message=stopVideoTest ");
            TKRoomManager.getInstance().selectCameraPosition(isFrontCamera);

            if (listener != null) {
                listener = null;
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            releasePhotoEgl();
        });
    }

    /*
     * 集合拍照照片上传
     */
    public void joinGroupPhoto(File file) {
        // Posts a signed multipart request with room, company, user and session fields, attaching
        // the file as image/jpeg when it is present. On success with a non-empty photoFileUrl, it
        // broadcasts an uploaded message, shows a toast and dismisses; an empty URL leaves the
        // dialog open.
        String joingroupurl = RoomVariable.getInstance().getBaseUrl() + "/client/ui/v1/joinGroupPhoto";
        RequestParams params = new RequestParams();
        params.add("serial", RoomInfo.getInstance().getSerial());
        params.add("companyId", RoomInfo.getInstance().getCompanyid());
        params.add("userId", TKUserUtil.mySelf().getPeerId());
        params.add("userRole", String.valueOf(TKUserUtil.mySelf_role()));

        params.add("nickName", TKUserUtil.mySelf().getNickName());
        params.add("groupPhotoId", groupPhotoId);
        try {
            if (file != null) {
                params.put("PhotoFileData", file,  "image/jpeg");
            }
        } catch (FileNotFoundException e) {
            isUploadPhoto = false;
            e.printStackTrace();
        }
        HttpHelp.getInstance().postSign(joingroupurl, RoomInfo.getInstance().getSerial(), TKUserUtil.mySelf().getPeerId(), System.currentTimeMillis(), params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                response.optInt("result");
                if (file != null) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    // Uses the server-returned id for the message, which shadows the field.
                    String groupPhotoId =  jsonObject != null ? jsonObject.optString("groupPhotoId") : "";
                    String url =  jsonObject != null ? jsonObject.optString("photoFileUrl") : "";
                    if (StringUtils.isNotEmpty(url)) {
                        setuploadMsg(groupPhotoId, url);
                        TKToast.customToast(mActivity, mActivity.getResources().getString(R.string.tk_group_photo_upload_img_succ));
                        dismissAllowingStateLoss();
                    }
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
                // Failure only clears isUploadPhoto, so the user stays in the dialog and can
                // retry.
                isUploadPhoto = false;
            }
        });
    }

    /*
     * 参加集合拍照 或者放弃集合拍照
     */
    private void setJoinMsg(boolean isJoin) {
        // Publishes to GroupPhoto_responses for __allSuperUsers, with the message id suffixed by
        // the local peer id; action is join or unjoin depending on isJoin.
        try {
            JSONObject mjson = new JSONObject();

            if (isJoin) {
                mjson.put("action", "join");
            } else {
                mjson.put("action", "unjoin");
            }
            mjson.put("nickname", TKUserUtil.mySelf().getNickName());
            mjson.put("id", groupPhotoId);
            TKRoomManager.getInstance().pubMsg("GroupPhoto_responses",
                    "GroupPhoto_responses_"+ TKUserUtil.mySelf().getPeerId(), "__allSuperUsers", mjson.toString(), true, "GroupPhoto", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 上传照片完成
     */
    private void setuploadMsg(String groupPhotoId, String imgurl) {
        // Uses the same message name and per-user id as setJoinMsg, with action "uploaded" and the
        // photo URL added.
        try {
            JSONObject mjson = new JSONObject();
            mjson.put("action", "uploaded");
            mjson.put("url", imgurl);
            mjson.put("id", groupPhotoId);
            mjson.put("nickname", TKUserUtil.mySelf().getNickName());
            TKRoomManager.getInstance().pubMsg("GroupPhoto_responses",
                    "GroupPhoto_responses_"+ TKUserUtil.mySelf().getPeerId(), "__allSuperUsers", mjson.toString(), true, "GroupPhoto", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
