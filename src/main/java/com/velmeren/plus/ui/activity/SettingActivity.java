/*
 * Settings screen with a back button, entries for the permission list and about-us pages, and a
 * checkbox for device testing before joining a room. The checkbox starts from the "isPreview"
 * value, which defaults to true, in the "RoomNuberAndNick" preferences. Each change calls
 * setIsSkipDeviceTesting with the inverted value, so checked means testing is not skipped.
 * onCreate runs initView, which calls initListener, which calls initData. The change listener is
 * therefore attached before the stored value is applied.
 */
package com.velmeren.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.tools.ScreenScale;
import com.velmeren.plus.R;
import com.velmeren.plus.activity.AboutUsActivity;
import com.velmeren.plus.util.TkAppUIUtils;

public class SettingActivity extends Activity implements View.OnClickListener {

    private ImageView setting_back;
    private ConstraintLayout setting_about_us;
    private ConstraintLayout setting_permission_cl;
    private CheckBox setting_equipment_cb;
    private int requestVersionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Tablets are locked to landscape and phones to portrait.
        if (TkAppUIUtils.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
        setContentView(R.layout.activity_setting);
        initView();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void initView() {
        if (!TkAppUIUtils.isPad(this)) {
            View cl_content = findViewById(R.id.cl_content);
            // post runs after the first layout pass, so the measured height is real. If the
            // content is at least as tall as the screen, the title gets a top margin equal to the
            // status bar height.
            cl_content.post(new Runnable() {
                @Override
                public void run() {
                    if (findViewById(R.id.cl_content).getMeasuredHeight() >= ScreenScale.getScreenHeight(SettingActivity.this)) {
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) findViewById(R.id.setting_title).getLayoutParams();
                        params.topMargin = ScreenScale.getStatusBarHeight(SettingActivity.this);
                        findViewById(R.id.setting_title).setLayoutParams(params);
                    }
                }
            });
        }
        setting_back = findViewById(R.id.setting_back);
        setting_about_us = findViewById(R.id.setting_about_us);
        setting_permission_cl = findViewById(R.id.setting_permission_cl);
        setting_equipment_cb = findViewById(R.id.setting_equipment_cb);

        initListener();
    }

    private void initListener() {
        setting_back.setOnClickListener(this);
        setting_permission_cl.setOnClickListener(this);
        setting_about_us.setOnClickListener(this);
        setting_equipment_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The value is inverted: a checked box means device testing runs, an unchecked one
                // means it is skipped.
                FunctionSetManage.getInstance().setIsSkipDeviceTesting(SettingActivity.this, !b);
            }
        });
        // This runs after the listener is attached. When the stored value differs from the
        // checkbox's current state, setChecked fires onCheckedChanged, which passes that value to
        // setIsSkipDeviceTesting.
        initData();
    }

    private void initData() {
        SharedPreferences sharedPreferences = getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE);
        // A missing key reads as true, so a first launch shows the box checked.
        boolean isPreview = sharedPreferences.getBoolean("isPreview", true);
        setting_equipment_cb.setChecked(isPreview);
    }


    @Override
    public void onClick(View v) {
        // Each clickable view has its own id, so exactly one branch handles a given click.
        if (v.getId() == R.id.setting_back) {
            finish();
        } else if (v.getId() == R.id.setting_permission_cl) {
            startActivity(new Intent(SettingActivity.this, PermissionListActivity.class));
        } else if (v.getId() == R.id.setting_about_us) {
            startActivity(new Intent(SettingActivity.this, AboutUsActivity.class));
        }
    }
}
