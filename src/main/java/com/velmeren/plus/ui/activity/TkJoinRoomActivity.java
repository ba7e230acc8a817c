/*
 * Lets a user join a room or list its recordings, either from the typed room number, nickname and
 * password or from a room link held in Config.uriUrl. onCreate binds the views, builds the shared
 * TkAppCallBack and runs initConfig, which sets up crash reporting and plugins once the agreement
 * is stored, may handle the link, and starts an update check. A typed join first posts a signed
 * request for the room and, only when the server answers result 0, hands a parameter map to
 * TkLiveEngine (room type 8) or RoomClient. A link skips that request and passes its query string
 * straight to one of them. The role field is shared by the link, the role dialog and both request
 * paths.
 */
package com.velmeren.plus.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talmeno.Config;
import com.talmeno.utils.IntentUtil;
import com.talmeno.utils.TKLog;
import com.rennelix.room.TkLiveEngine;
import com.zalnotra.plusfunction.TKPluginsManager;
import com.zalnotra.room.RoomClient;
import com.zalnotra.tools.CrashHandler;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.SkinTool;
import com.zalnotra.tools.TKToast;
import com.zalnotra.ui.activity.FinishActivityManager;
import com.zalnotra.ui.view.SpaceEditText;
import com.zalnotra.utils.ActivityManagerUtil;
import com.zalnotra.utils.SharePreferenceUtil;
import com.velmeren.plus.BuildConfig;
import com.velmeren.plus.MyApplication;
import com.velmeren.plus.R;
import com.velmeren.plus.ui.dialog.ErrorTipPopupWindow;
import com.velmeren.plus.ui.dialog.TkAppRoleDialog;
import com.velmeren.plus.ui.dialog.TkAppSAgreementDialog;
import com.velmeren.plus.ui.view.TkappEditTextWithDelView;
import com.velmeren.plus.util.AutoUpdateUtil;
import com.velmeren.plus.util.LoginUtils;
import com.velmeren.plus.util.TkAppCallBack;
import com.velmeren.plus.util.TkAppUIUtils;
import com.velmeren.plus.util.net.HeaderHttpClient;
import com.velmeren.plus.util.net.OnRequestListener;
import com.velmeren.plus.util.net.RetryInterceptor;
import com.velmeren.plus.util.net.TkClientApI;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TkJoinRoomActivity extends AppCompatActivity implements View.OnClickListener, TkappEditTextWithDelView.OnCloseShowListener {
    private LinearLayout llContent;
    /**
     * Current user role sent with every request; starts at 2, is replaced by onCatchRoom in
     * onCreate, by a link's logintype and by the role dialog.
     */
    private int role = 2;
    private ImageView ivLoading;
    private RelativeLayout loadGif;
    private ImageView ivHelp;
    private ImageView ivSetting;
    private TkappEditTextWithDelView setRoomPwd;
    private TkappEditTextWithDelView setRoomName;
    private SpaceEditText setRoomNumber;
    private Button btJoinRoom;
    private TextView btPlayBack;
    private TextView tvAppVersion;
    private TkAppCallBack tkAppCallBack;
    private TkAppRoleDialog tkAppRoleDialog;
    private TextView tvRole;
    private ErrorTipPopupWindow playBackNotFoundPopupWindow;
    private ErrorTipPopupWindow errorRoomPasswordPopupWindow;
    /**
     * Set while the single automatic retry of the enter-room request is in flight; reset on
     * success and on final failure so each new tap gets its own retry.
     */
    private boolean isMaxRetries;

    /**
     * Version code held while the permission prompt is open, so onRequestPermissionsResult can
     * still show the update dialog for it.
     */
    private int requestVersionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only phones are locked to portrait; pads keep free rotation.
        if (!TkAppUIUtils.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        TkAppUIUtils.transparentStatusBar(this);
        TkAppUIUtils.setStatusBarTextColor(this, false);
        TkAppUIUtils.onShowHideBarUi(this,true);
        setContentView(R.layout.tkapp_activity_join_room);
        // Must run before TkAppCallBack and onCatchRoom below, which take llContent, loadGif and
        // the edit fields it binds.
        initView();
        TkAppUIUtils.initDentity(this);
        tkAppCallBack = new TkAppCallBack(this,llContent,loadGif);
        // Restores a cached room number, nickname and role label into the fields and returns the
        // role to use until the user picks another.
        role =TkAppUIUtils.onCatchRoom(this,setRoomNumber,setRoomName,tvRole);
        playBackNotFoundPopupWindow = new ErrorTipPopupWindow(this, getString(R.string.playback_not_found), getString(R.string.tkapp_action_got_it));
        errorRoomPasswordPopupWindow = new ErrorTipPopupWindow(this, getString(R.string.tkapp_error_room_password_incorrect), getString(R.string.tkapp_action_got_it));
        // Runs last because handleRoomLink inside it needs tkAppCallBack and the views to exist.
        initConfig();
    }

    private void initConfig() {
        // Non-release builds hide the permission dialog and use a different crash enterprise name
        // than release builds.
        FunctionSetManage.getInstance().setHidePermissionDialog(!TextUtils.equals(BuildConfig.BUILD_TYPE, "release"));
        String carshType = !TextUtils.equals(BuildConfig.BUILD_TYPE, "release") ? "TalkTest" : "talk-4.18.5.2";
        FunctionSetManage.getInstance().setCarshEnterprise(carshType);
        new CrashHandler(this);
        // 初始化crash协议
        if (SharePreferenceUtil.getBoolean(this, "agree", false) == false) {
            TkAppSAgreementDialog dialog = new TkAppSAgreementDialog();
            dialog.show(getSupportFragmentManager(), "TkAppSAgreementDialog");
        } else {
            TKPluginsManager.getInstance().setContext(this.getApplicationContext())
                    .setPluginShareType(1)
                    .setPluginStatisticsType(1).preInit();
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            LoginUtils.hookWebView();

            // Full plugin init follows preInit after 500 ms, posted through a view so it runs on
            // the main thread.
            tvAppVersion.postDelayed(() -> {
                TKPluginsManager.getInstance().setContext(this.getApplicationContext())
                        .setPluginShareType(1)
                        .setPluginStatisticsType(1)
                        .init(); //初始化插件
            }, 500);
        }
        // A link is handled only when Config.uriUrl is set and no restart is flagged; the restart
        // flag is then recorded from whether the current activity is TransparentActivity, and the
        // link is used only if that leaves it false.
        if (getIntent() != null && !IntentUtil.getInstance().isBlank(Config.uriUrl)
                && !FinishActivityManager.getManager().isRestart()) {
            if (!FinishActivityManager.getManager().isRestart()) {
                FinishActivityManager.getManager().setIsReStart(ActivityManagerUtil.getInstance().getCurrentActivityName(this).equals("com.zalnotra.ui.activity.TransparentActivity"));
            }
            if (!FinishActivityManager.getManager().isRestart()) {
                handleRoomLink(Config.uriUrl);
            }
        }

        // The callback receives the version found by checkForUpdates; the update dialog is shown
        // at once if storage access is already granted, otherwise after the permission result with
        // request code 4.
        AutoUpdateUtil.getInstance().setOnRequestVersionCallBack(versionCode -> {
            // Below Android 13 the legacy write permission is asked; from Android 13 on the three
            // media read permissions replace it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(TkJoinRoomActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TkJoinRoomActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                    requestVersionCode = versionCode;
                } else {
                    AutoUpdateUtil.getInstance().checkForUpdateDialog(versionCode);
                }
            } else {
                if (ContextCompat.checkSelfPermission(TkJoinRoomActivity.this,
                        Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(TkJoinRoomActivity.this,
                                Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(TkJoinRoomActivity.this,
                                Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TkJoinRoomActivity.this,
                            new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES}, 4);
                    requestVersionCode = versionCode;
                } else {
                    AutoUpdateUtil.getInstance().checkForUpdateDialog(versionCode);
                }
            }
        }).checkForUpdates(this, "login");
    }

    /**
     * Parses the link's query into a map and joins a live or playback room from it. Example:
     * "a?serial=123&nickname=Al%20B&logintype=2" keeps "serial=123&nickname=Al%20B&logintype=2",
     * maps serial to "123" and logintype to "2", and decodes the nickname to "Al B".
     */
    private void handleRoomLink(String roomStr) {
        loadGif.setVisibility(View.VISIBLE);
        SkinTool.getmInstance().setLoadingSkin(getApplicationContext(),ivLoading);
        //去除开头的url字符保留roomid后面的字符
        roomStr = roomStr.substring(roomStr.indexOf("?") + 1);
        //分割后的单组成员变量
        String[] variables = roomStr.split("&");
        Map<String, Object> usr = new HashMap<String, Object>();
        for (int i = 0; i < variables.length; i++) {
            //变量名 = 变量值 分割后的值
            String var[] = variables[i].split("=");
            //循环将分割的数据循环放入map集合
            if (var.length > 1) {
                // A pair with no value is dropped, a repeated key keeps its last value, and a
                // value containing "=" keeps only the text before its second "=".
                usr.put(var[0], var[1]);
            }
        }
        if (usr.containsKey("host")) {
            String host = (String) usr.get("host");
            // The servername is the text before the first dot, so host "abc.def" gives "abc"; a
            // host with no dot makes substring throw.
            String servername = host.substring(0, host.indexOf("."));
            usr.put("servername", servername);
        }
        if (usr.containsKey("path")) {//是回放连接
            // A playback link must also carry a numeric type; 8 plays back through TkLiveEngine,
            // any other value through RoomClient.
            if (Integer.parseInt(usr.get("type").toString()) == 8) {
                TkLiveEngine.getInstance().regiestInterface(tkAppCallBack, tkAppCallBack);
                TkLiveEngine.getInstance().joinPlayBackRoom(this,roomStr);
            } else {
                RoomClient.getInstance().regiestInterface(tkAppCallBack, tkAppCallBack);
                RoomClient.getInstance().joinPlayBackRoom(this, roomStr);
            }
        } else {
            if (usr.containsKey("logintype")){
                int rot=Integer.parseInt((String) usr.get("logintype"));
                // Only logintype 0, 2, 4 and 6 may join from a link; any other value shows the
                // admin message and stops with the loading view hidden.
                if (!(rot==0||rot==2||rot==4||rot==6)){
                    TKToast.showToast(MyApplication.getInstance(), getString(R.string.tkapp_admin_join_room_message));
                    loadGif.setVisibility(View.GONE);
                    return;
                }
                role = Integer.parseInt((String) usr.get("logintype"));
                tvRole.setText(TkAppUIUtils.getRole(role));
            }
            String nickname = "";
            // Without a serial no room can be named, so the link is rejected after hiding the
            // loading view.
            if (!usr.containsKey("serial")){
                TKToast.showToast(MyApplication.getInstance(), getString(R.string.tkapp_checkmeeting_error_63));
                loadGif.setVisibility(View.GONE);
                return;
            }
            if (usr.get("nickname") instanceof String) {
                // Decoding turns "%20" and "+" into spaces; a link with no nickname joins with an
                // empty one.
                nickname = URLDecoder.decode((String) usr.get("nickname"));
            }
            // The room, nickname and role are stored on the callback before the join starts.
            tkAppCallBack.setRoom(usr.get("serial").toString(),nickname,role);
            // Here roomtype comes from the link, and 8 picks the live engine, as for playback; a
            // link without it joins through RoomClient.
            if(usr.containsKey("roomtype") && Integer.parseInt(usr.get("roomtype").toString()) == 8){
                TkLiveEngine.getInstance().regiestInterface(tkAppCallBack, tkAppCallBack);
                TkLiveEngine.getInstance().joinRoom(this, roomStr);
            }else {
                RoomClient.getInstance().regiestInterface(tkAppCallBack, tkAppCallBack);
                RoomClient.getInstance().joinRoom(this, roomStr);
            }
        }
    }

    /**
     * Binds every view field and registers this activity as the click handler for help, settings,
     * role, join and playback, and as the password field's close-show listener.
     */
    private void initView() {
        llContent = findViewById(R.id.llContent);
        setRoomPwd =  findViewById(R.id.setRoomPwd);
        setRoomNumber = findViewById(R.id.setRoomNumber);
        setRoomName =  findViewById(R.id.setRoomName);
        tvRole = findViewById(R.id.tvRole);
        ivHelp =  findViewById(R.id.ivHelp);
        ivLoading = findViewById(R.id.ivLoading);
        loadGif =  findViewById(R.id.loadGif);
        ivSetting =  findViewById(R.id.ivSetting);
        btJoinRoom =  findViewById(R.id.btJoinRoom);
        tvAppVersion = findViewById(R.id.tvAppVersion);
        ivHelp.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        setRoomPwd.setOnCloseShowListener(this);
        findViewById(R.id.rlRole).setOnClickListener(this);
        btJoinRoom.setOnClickListener(this);
        tvAppVersion.setText("V4.18.5.2");
        btPlayBack = findViewById(R.id.btPlayBack);
        btPlayBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The fast-click guard is keyed by view id, so each button is throttled separately.
        if (TkAppUIUtils.isFastClick("vID" + v.getId())) return;
        switch (v.getId()) {
            case R.id.btJoinRoom:
                KeyBoardUtil.hideInputMethod(this);
                onJoinRoom();
                break;
            case R.id.btPlayBack:
                KeyBoardUtil.hideInputMethod(this);
                enterReplayList();
                break;
            case R.id.ivHelp:
                TKToast.customToast(this,getString(R.string.tkapp_pwd_help));
                break;
            case R.id.ivSetting:
                startActivity(new Intent(this,SettingActivity.class));
                break;
            case R.id.rlRole:
                // The dialog is built once; its default role is set only at that time and later
                // opens reuse the same instance.
                if (tkAppRoleDialog==null){
                    tkAppRoleDialog = new TkAppRoleDialog();
                    tkAppRoleDialog.setDefaultRole(role);
                    tkAppRoleDialog.setOnSelectedListener((index, t) -> {
                        // A null selection leaves the current role and label unchanged.
                        if (t != null) {
                            tvRole.setText(t.getName());
                            role = t.getUserrole();
                        }
                    });
                }
                tkAppRoleDialog.show(getSupportFragmentManager(), TkAppRoleDialog.class.getName());
                break;

        }
    }

    /**
     * Fetches the room's recording list with the typed credentials and opens PlayBackListActivity
     * only when the list is not empty.
     */
    private void enterReplayList() {
        if (checkEmpty()) {
            return;
        }
        String nickname = setRoomName.getText().toString().trim();//获取昵称
        String password = setRoomPwd.getText().toString().trim();//获取房间密码
        // Spaces are stripped from the room number, so "123 456 789" is sent as "123456789".
        String roomId = setRoomNumber.getText().toString().replaceAll(" ", "").trim();//获取房间号

        HashMap<String, Object> map = new HashMap<>();
        map.put("serial", roomId);
        map.put("userName", nickname);
        map.put("userPwd", password);
        map.put("userType", role);

        HeaderHttpClient.getInstance().postApiSign(TkClientApI.getRoomRecordList, roomId, nickname, map, new OnRequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject.optInt("result") == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    JSONArray list = data.optJSONArray("list");
                    // A result of 0 with a missing or empty list is shown as playback not found.
                    if (list == null || list.length() == 0) {
                        runOnUiThread(() -> playBackNotFoundPopupWindow.showAtScreenBottom(llContent));
                        return;
                    }
                    Intent intent = new Intent(TkJoinRoomActivity.this, PlayBackListActivity.class);
                    intent.putExtra("serial", roomId);
                    intent.putExtra("userName", nickname);
                    intent.putExtra("userPwd", password);
                    intent.putExtra("userType", role);
                    // The whole response is passed on, so the list screen gets the recordings
                    // without asking again.
                    intent.putExtra("responseJson", jsonObject.toString());
                    startActivity(intent);
                } else if(jsonObject.optInt("result") == 4002){
                    runOnUiThread(() -> errorRoomPasswordPopupWindow.showAtScreenBottom(llContent));
                }else{
                    runOnUiThread(() -> playBackNotFoundPopupWindow.showAtScreenBottom(llContent));
                }
            }

            @Override
            public void onError(String errorMessage) {
                runOnUiThread(() -> playBackNotFoundPopupWindow.showAtScreenBottom(llContent));
            }
        });
    }


    /**
     * Checks the room through the enter-room request before joining; the button stays unclickable
     * and the loading view visible until the answer arrives.
     */
    private void onJoinRoom() {
        if (checkEmpty()) {
            return;
        }
        String nickname = setRoomName.getText().toString().trim();//获取昵称
        String password = setRoomPwd.getText().toString().trim();//获取房间密码
        String roomId = setRoomNumber.getText().toString().replaceAll(" ", "").trim();//获取房间号


        btJoinRoom.setClickable(false);
        SkinTool.getmInstance().setLoadingSkin(getApplicationContext(),ivLoading);
        loadGif.setVisibility(View.VISIBLE);

        // joinRoomMap is what the chosen engine joins with, while map below is only the body of
        // the enter-room check; they use different key names.
        HashMap<String, Object> joinRoomMap = new HashMap<>();
        joinRoomMap.put("serial", roomId);
        joinRoomMap.put("nickname", nickname);
        joinRoomMap.put("password", password);
        joinRoomMap.put("userrole", role);
        // A user id cached for this room number and role is reused; with none cached the key is
        // left out.
        String userid=TkAppUIUtils.getCatchUserId(this, roomId,role);
        if (!TextUtils.isEmpty(userid)) {
            joinRoomMap.put("userid", userid);
        }
        joinRoomMap.put("host", "global.meeting-service.example");
        HashMap<String, Object> map = new HashMap<>();
        map.put("serial", roomId);
        map.put("userName", nickname);
        map.put("userPwd", password);
        map.put("userType", role);

        HeaderHttpClient.getInstance().postApiSign(TkClientApI.getEnterRoomUrl, roomId, nickname, map, new OnRequestListener() {
            @Override
            public void onSuccess(JSONObject roomJson) {
                TKLog.i(roomJson.toString());
                // The answer is handled on the main thread through the loading view, since it
                // changes views and starts the join.
                loadGif.post(() -> {
                    isMaxRetries = false;
                    btJoinRoom.setClickable(true);
                    if (roomJson.optInt("result") == 0) {
                        // The data object's roomType picks the engine: 8 joins through
                        // TkLiveEngine, anything else through RoomClient.
                        if (roomJson.optJSONObject("data").optInt("roomType") == 8) {
                            TkLiveEngine.getInstance().regiestInterface(tkAppCallBack, tkAppCallBack);
                            TkLiveEngine.getInstance().joinRoom(TkJoinRoomActivity.this, joinRoomMap);
                        } else {
                            RoomClient.getInstance().regiestInterface(tkAppCallBack, tkAppCallBack);
                            RoomClient.getInstance().joinRoom(TkJoinRoomActivity.this, joinRoomMap);
                        }
                        tkAppCallBack.setRoom(roomId,nickname,role);
                    }else {
                        // Any non-zero result is handed to the callback as a code.
                        tkAppCallBack.callBack(roomJson.optInt("result"));
                    }
                });

            }

            @Override
            public void onError(String errorMessage) {
                loadGif.post(() -> {
                    // The MAX_RETRIES message skips the extra retry; any other error is retried
                    // once with this same listener, so a second failure arrives here with
                    // isMaxRetries already set.
                    if (!errorMessage.equals(RetryInterceptor.MAX_RETRIES) ) {
                        // retry once before giving up; the button and loading wait for its answer
                        if (!isMaxRetries) {
                            isMaxRetries = true;
                            HeaderHttpClient.getInstance().postApiSign(TkClientApI.getEnterRoomUrl, roomId, nickname, map, this);
                            return;
                        }
                    }
                    isMaxRetries = false;
                    btJoinRoom.setClickable(true);
                    // Only a non-empty error message is toasted; the loading view is hidden either
                    // way.
                    if (!TextUtils.isEmpty(errorMessage)) {
                        TKToast.customToast(TkJoinRoomActivity.this,errorMessage);
                    }
                    loadGif.setVisibility(View.GONE);
                });
            }
        });
    }


    /**
     * Both fields are checked so both toasts can show at once; returns true if either the room
     * number or the nickname is blank, while the password may be empty.
     */
    private boolean checkEmpty() {
        boolean isEmpty = false;

        if (setRoomNumber.getText().toString().trim().isEmpty()) {
            TKToast.showToast(MyApplication.getInstance(), getString(R.string.tkapp_roomnumber_not_empty));

            isEmpty = true;
        }
        if (setRoomName.getText().toString().trim().isEmpty()) {
            TKToast.showToast(MyApplication.getInstance(), getString(R.string.tkapp_nickname_not_empty));

            isEmpty = true;
        }
        return isEmpty;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 4 is the one used by the update-check callback.
        if (requestCode == 4){
            // Only the first result is read, so from Android 13 on the video permission alone
            // decides; if it is denied, no update dialog is shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AutoUpdateUtil.getInstance().checkForUpdateDialog(requestVersionCode);
            }
        }
    }

    @Override
    public void onShow(boolean isShow) {
        // The help icon is hidden whenever the password field reports isShow true and shown
        // otherwise.
        ivHelp.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }
}
