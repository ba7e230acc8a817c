/*
 * Shows an about screen with the app version and rows for the agreement pages and an update check.
 * onCreate sets up a full-screen window, locks orientation to landscape on tablets and portrait
 * otherwise, then calls initView, which binds the views and chains into initListener and then
 * initData. Each agreement row opens WebViewActivity with a different "type" extra. The version
 * row starts AutoUpdateUtil's check. Its callback asks for storage or media permissions when
 * needed and keeps the returned code in requestVersionCode until onRequestPermissionsResult can
 * resume the update dialog.
 */
package com.velmeren.plus.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnotra.room.RoomCheck;
import com.zalnotra.tools.FullScreenTools;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.velmeren.plus.R;
import com.velmeren.plus.util.AutoUpdateUtil;
import com.velmeren.plus.util.LoginUtils;

public class AboutUsActivity extends Activity implements View.OnClickListener {

    private ImageView setting_back;
    private ConstraintLayout setting_user_agreement_cl;
    private ConstraintLayout setting_privacy_protocol_cl;
    private ConstraintLayout setting_children_privacy_protocol_cl;
    private TextView tv_version;
    private ConstraintLayout setting_version_cl;

    /**
     * Holds the version code from the update callback while a permission request is pending;
     * onRequestPermissionsResult reads it back to open the dialog.
     */
    private int requestVersionCode;

    /**
     * Set true in onCreate when any one of the four FullScreenTools notch checks is true, and
     * never reset; initView reads it.
     */
    private boolean isHaiping;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        boolean hasNotchInScreen = FullScreenTools.hasNotchInScreen(this);
        boolean hasNotchInOppo = FullScreenTools.hasNotchInOppo(this);
        boolean hasNotchInScreenAtVoio = FullScreenTools.hasNotchInScreenAtVoio(this);
        boolean hasNotchForXiaoMi = FullScreenTools.hasNotchForXiaoMi(this);
        if (hasNotchInScreen || hasNotchInOppo || hasNotchInScreenAtVoio || hasNotchForXiaoMi) {
            isHaiping = true;
        }
        // Tablets get user-rotatable landscape and other devices user-rotatable portrait; initView
        // repeats the isPad test so the notch adjustment applies to phones only.
        if (Tools.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
        setContentView(R.layout.activity_about_us);
        initView();
    }

    private void initView() {
        // On a notched phone the title is pushed below the status bar, but only when the content
        // fills the whole screen height. The check is posted so it runs after layout, when
        // getMeasuredHeight is real rather than 0. For example, content measured at 2340 px on a
        // 2340 px screen meets the >= test and gets the margin.
        if (!Tools.isPad(this) && isHaiping) {
            findViewById(R.id.cl_content).post(new Runnable() {
                @Override
                public void run() {
                    if (findViewById(R.id.cl_content).getMeasuredHeight() >= ScreenScale.getScreenHeight()) {
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.setting_title).getLayoutParams();
                        // The margin is assigned rather than added, so it always equals the status
                        // bar height whatever the layout file set.
                        layoutParams.topMargin = ScreenScale.getStatusBarHeight();
                        findViewById(R.id.setting_title).setLayoutParams(layoutParams);
                    }
                }
            });
        }
        setting_back = findViewById(R.id.setting_back);
        setting_user_agreement_cl = findViewById(R.id.setting_user_agreement_cl);
        setting_privacy_protocol_cl = findViewById(R.id.setting_privacy_protocol_cl);
        setting_children_privacy_protocol_cl = findViewById(R.id.setting_children_privacy_protocol_cl);
        tv_version = findViewById(R.id.tv_version);
        setting_version_cl = findViewById(R.id.setting_version_cl);
        findViewById(R.id.bei_an_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUsActivity.this, WebViewActivity.class);
                intent.putExtra("type", "4");
                startActivity(intent);
            }
        });
        // initListener goes on to call initData, so this one call finishes the setup; the fields
        // above must already be bound or setOnClickListener would be called on null.
        initListener();
    }

    private void initListener() {
        setting_back.setOnClickListener(this);
        setting_user_agreement_cl.setOnClickListener(this);
        setting_privacy_protocol_cl.setOnClickListener(this);
        setting_children_privacy_protocol_cl.setOnClickListener(this);
        setting_version_cl.setOnClickListener(this);
        initData();
    }

    private void initData() {
        if (tv_version != null) {
            tv_version.setText(LoginUtils.getVersion());
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_back) {
            finish();
        } else if (v.getId() == R.id.setting_user_agreement_cl) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("type", "1");
            startActivity(intent);
        } else if (v.getId() == R.id.setting_privacy_protocol_cl) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("type", "2");
            startActivity(intent);
        } else if (v.getId() == R.id.setting_children_privacy_protocol_cl) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("type", "3");
            startActivity(intent);
        } else if (v.getId() == R.id.setting_version_cl) {
            // The callback is registered before checkForUpdates so the singleton has it when it
            // reports back. Below API 33 (TIRAMISU) write-external-storage is required. From 33
            // on, all three media read permissions are required, and a single missing one makes it
            // request all three. Either request uses code 4 and stores the version code first;
            // with everything already granted, the dialog opens at once.
            AutoUpdateUtil.getInstance().setOnRequestVersionCallBack(requestVersionCode -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                        this.requestVersionCode = requestVersionCode;
                    } else {
                        AutoUpdateUtil.getInstance().checkForUpdateDialog(requestVersionCode);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES}, 4);
                        this.requestVersionCode = requestVersionCode;
                    } else {
                        AutoUpdateUtil.getInstance().checkForUpdateDialog(requestVersionCode);
                    }
                }
            }).checkForUpdates(this, "setting");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 4, used by both requests above, is handled. If the first listed
        // permission was denied, RoomCheck.checkStorage takes over. An empty result array and a
        // grant both fall through to the update dialog with the stored version code.
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                RoomCheck.getInstance().checkStorage(this);
            } else {
                AutoUpdateUtil.getInstance().checkForUpdateDialog(requestVersionCode);
            }
        }
    }
}
