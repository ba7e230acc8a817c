/*
 * A settings screen that links to three web pages, the permission list, the about screen and an
 * update check, and it stores a preview toggle. The window setup matches PermissionListActivity:
 * full screen, no title, orientation chosen by the tablet check, and a status-bar margin for the
 * title on notched phones. The chain is initView looking up views, then initListener wiring them,
 * then initData applying the stored toggle state. The update flow first checks storage or media
 * permissions. If a request is needed, it keeps the version code in requestVersionCode until
 * onRequestPermissionsResult resumes the update dialog.
 */
package com.velmeren.plus.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.zalnotra.room.RoomCheck;
import com.zalnotra.tools.FullScreenTools;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.velmeren.plus.R;
import com.velmeren.plus.util.AutoUpdateUtil;

public class SettingActivity extends Activity implements View.OnClickListener {
    private ImageView setting_back;
    private ConstraintLayout setting_user_agreement_cl, setting_privacy_protocol_cl,
            setting_about_us, setting_permission_cl,setting_children_privacy_protocol_cl;
    private CheckBox setting_equipment_cb;
    private ConstraintLayout setting_version_cl;
    /**
     * Version code received from the update callback. It is assigned only when a permission
     * request is started, and onRequestPermissionsResult reads it back to pass to
     * checkForUpdateDialog.
     */
    private int requestVersionCode;
    /**
     * True when any notch check in onCreate succeeds. It gates the title margin fix in initView.
     */
    private boolean isHaiping;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        boolean isNotchScreen = FullScreenTools.hasNotchInScreen(this);
        boolean isOppo = FullScreenTools.hasNotchInOppo(this);
        boolean isVoio = FullScreenTools.hasNotchInScreenAtVoio(this);
        boolean isXiaomi = FullScreenTools.hasNotchForXiaoMi(this);
        if(isNotchScreen||isOppo||isVoio||isXiaomi){
            isHaiping=true;
        }
        boolean isPad = Tools.isPad(this);
        if (isPad) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        // Same post-layout check as in PermissionListActivity. On a notched phone whose content
        // fills the screen, the title is pushed below the status bar.
        if(!Tools.isPad(this)&&isHaiping){
            findViewById(R.id.cl_content).post(new Runnable() {
                @Override
                public void run() {
                    int height = findViewById(R.id.cl_content).getMeasuredHeight();
                    if(height>= ScreenScale.getScreenHeight()){
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.setting_title).getLayoutParams();
                        layoutParams.topMargin=ScreenScale.getStatusBarHeight();
                        findViewById(R.id.setting_title).setLayoutParams(layoutParams);
                    }
                }
            });

        }
        setting_back = findViewById(R.id.setting_back);
        setting_user_agreement_cl = findViewById(R.id.setting_user_agreement_cl);
        setting_privacy_protocol_cl = findViewById(R.id.setting_privacy_protocol_cl);
        setting_children_privacy_protocol_cl= findViewById(R.id.setting_children_privacy_protocol_cl);
        setting_about_us = findViewById(R.id.setting_about_us);
        setting_permission_cl = findViewById(R.id.setting_permission_cl);
        setting_equipment_cb = findViewById(R.id.setting_equipment_cb);
        setting_version_cl = findViewById(R.id.setting_version_cl);
        initListener();
    }

    private void initListener() {
        setting_back.setOnClickListener(this);
        setting_user_agreement_cl.setOnClickListener(this);
        setting_privacy_protocol_cl.setOnClickListener(this);
        setting_children_privacy_protocol_cl.setOnClickListener(this);
        setting_permission_cl.setOnClickListener(this);
        setting_about_us.setOnClickListener(this);
        setting_version_cl.setOnClickListener(this);
        setting_equipment_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes go to the RoomNuberAndNick preferences file under the key isPreview, the
                // same file and key that initData reads.
                SharedPreferences sp2 = getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE);
                @SuppressLint("CommitPrefEdits") SharedPreferences.Editor edit = sp2.edit();
                edit.putBoolean("isPreview",isChecked);
                // commit writes to disk synchronously before returning, so the new value is stored
                // by the time the listener finishes.
                edit.commit();
            }
        });
        // initData runs after the listener is attached. If the stored value differs from the
        // checkbox's initial state, setChecked fires the listener, which writes the same value
        // back.
        initData();
    }

    private void initData() {
        SharedPreferences sp2 = getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE);
        // A missing key defaults to true, so the checkbox starts checked until the user first
        // toggles it.
        boolean isChecked = sp2.getBoolean("isPreview", true);
        setting_equipment_cb.setChecked(isChecked);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.setting_back) {
            this.finish();
        } else if (view.getId() == R.id.setting_user_agreement_cl) {
            Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
            // The type extra is a String, not an int. The three web rows send "1", "2" and "3" in
            // the order user agreement, privacy protocol and children's privacy protocol.
            intent.putExtra("type","1");
            startActivity(intent);
        } else if (view.getId() == R.id.setting_privacy_protocol_cl) {
            Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
            intent.putExtra("type","2");
            startActivity(intent);
        }else if (view.getId() == R.id.setting_children_privacy_protocol_cl) {
            Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
            intent.putExtra("type","3");
            startActivity(intent);
        }else if (view.getId() == R.id.setting_version_cl) {
            //版本检查
            AutoUpdateUtil.getInstance().setOnRequestVersionCallBack(requestVersionCode -> {
                // The callback gets the version code from checkForUpdates. Below API 33 (Android
                // 13), only WRITE_EXTERNAL_STORAGE is checked. From 33 on, the three READ_MEDIA
                // permissions are checked instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    boolean isPermission = ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    if (!isPermission) {
                        // Request code 4 sends the user's answer to onRequestPermissionsResult.
                        // The update dialog waits until then, which is why the version code is
                        // kept in a field.
                        ActivityCompat.requestPermissions(SettingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                        // The result callback arrives later on the main thread, so this field is
                        // set before it is read, even though the assignment follows the request
                        // call.
                        this.requestVersionCode = requestVersionCode;
                    }else {
                        AutoUpdateUtil.getInstance().checkForUpdateDialog(requestVersionCode);
                    }
                } else {
                    // All three media permissions must be granted. If any one is missing, the
                    // whole set is requested again.
                    boolean isPermission = ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED;
                    if (!isPermission) {
                        ActivityCompat.requestPermissions(SettingActivity.this, new String[]{
                                Manifest.permission.READ_MEDIA_VIDEO,
                                Manifest.permission.READ_MEDIA_AUDIO,
                                Manifest.permission.READ_MEDIA_IMAGES,
                        }, 4);
                        // Same hand-off as the pre-33 branch: the dialog waits for the permission
                        // answer, and the version code waits in the field.
                        this.requestVersionCode = requestVersionCode;
                    }else {
                        AutoUpdateUtil.getInstance().checkForUpdateDialog(requestVersionCode);
                    }
                }
            }).checkForUpdates(SettingActivity.this, "setting");
        }else if (view.getId() == R.id.setting_permission_cl) {
            // 权限需求
            Intent intent = new Intent(SettingActivity.this, PermissionListActivity.class);
            startActivity(intent);
        }else if (view.getId() == R.id.setting_about_us) {
            // 关于我们
            Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 4 is handled, and both update branches use it.
        if (requestCode == 4) {
            // Only the first result is examined. For the media request, that is READ_MEDIA_VIDEO,
            // the first entry in its array. An empty result array, as when the request is
            // cancelled, falls through to the update dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                RoomCheck.getInstance().checkStorage(this);
            } else {
                // Uses the version code saved when the permission request began.
                AutoUpdateUtil.getInstance().checkForUpdateDialog(requestVersionCode);
            }
        }
    }
}
