/*
 * Full-screen, screenshot-blocked screen that lists the permissions the app uses, each with a name
 * and a description from string resources. onCreate fills the list first and then builds the
 * views, because the adapter is created around that same list. Tapping any row opens the system
 * permission settings through PermissionPageManagement, and the back button closes the screen.
 * Phones are held in portrait, while pads keep their orientation and their title margin.
 */
package com.velmeren.plus.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.tools.PermissionPageManagement;
import com.zalnotra.tools.ScreenScale;
import com.velmeren.plus.R;
import com.velmeren.plus.ui.adapter.PermissionListAdapter;
import com.velmeren.plus.ui.bean.PermissionBean;
import com.velmeren.plus.util.TkAppUIUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionListActivity extends Activity implements View.OnClickListener {

    private ImageView setting_back;
    private RecyclerView permission_rv;
    private PermissionListAdapter adapter;

    /**
     * Shared with the adapter, so it must be filled before initView creates the adapter; it is
     * never cleared, so each call to initPermissionData appends more entries.
     */
    private List<PermissionBean> permissionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // TkAppUIUtils.isPad decides both the portrait lock here and the title margin adjustment
        // in initView.
        if (!TkAppUIUtils.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
        setContentView(R.layout.activity_permissionlist);
        // Must run before initView, which passes permissionList to the adapter.
        initPermissionData();
        initView();
        // FLAG_SECURE keeps the window out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);//禁止截屏
    }

    private void initView() {
        if (!TkAppUIUtils.isPad(this)) {
            // Posted so it runs after layout, when getMeasuredHeight is valid; because the window
            // is full screen, content as tall as the screen would reach under the status bar, so
            // the title's top margin is set to the status bar height.
            findViewById(R.id.cl_content).post(new Runnable() {
                @Override
                public void run() {
                    if (findViewById(R.id.cl_content).getMeasuredHeight() >= ScreenScale.getScreenHeight(PermissionListActivity.this)) {
                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) findViewById(R.id.setting_title).getLayoutParams();
                        lp.topMargin = ScreenScale.getStatusBarHeight(PermissionListActivity.this);
                        findViewById(R.id.setting_title).setLayoutParams(lp);
                    }
                }
            });
        }
        setting_back = findViewById(R.id.setting_back);
        permission_rv = findViewById(R.id.permission_rv);
        // itemClick ignores the position, so every row opens the same settings page.
        adapter = new PermissionListAdapter(this, permissionList) {
            @Override
            protected void itemClick(int postition) {
                PermissionPageManagement.goToSetting(PermissionListActivity.this);
            }
        };
        LinearLayoutManager manager = new LinearLayoutManager(this);
        permission_rv.setLayoutManager(manager);
        permission_rv.setAdapter(adapter);
        initListener();
    }

    private void initListener() {
        setting_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only setting_back is registered with this listener, so other ids are ignored.
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
        }
    }

    private void initPermissionData() {
        PermissionBean bean = new PermissionBean();
        bean.setPermissionName(getString(R.string.tkapp_permission_camera));
        bean.setPermissionDes(getString(R.string.tkapp_permission_camera_des));
        PermissionBean bean1 = new PermissionBean();
        bean1.setPermissionName(getString(R.string.tkapp_permission_storage));
        bean1.setPermissionDes(getString(R.string.tkapp_permission_storage_des));
        PermissionBean bean2 = new PermissionBean();
        bean2.setPermissionName(getString(R.string.tkapp_permission_mic));
        bean2.setPermissionDes(getString(R.string.tkapp_permission_mic_des));
        PermissionBean bean3 = new PermissionBean();
        bean3.setPermissionName(getString(R.string.tkapp_permission_location));
        bean3.setPermissionDes(getString(R.string.tkapp_permission_location_des));
        PermissionBean bean4 = new PermissionBean();
        bean4.setPermissionName(getString(R.string.tkapp_permission_imei));
        bean4.setPermissionDes(getString(R.string.tkapp_permission_imei_des));
        permissionList.add(bean);
        permissionList.add(bean1);
        permissionList.add(bean2);
        permissionList.add(bean3);
        permissionList.add(bean4);
        // The Bluetooth entry is added only on Android 12 (API level S) or later, giving six rows
        // there and five on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PermissionBean bean5 = new PermissionBean();
            bean5.setPermissionName(getString(R.string.tkapp_permission_ble));
            bean5.setPermissionDes(getString(R.string.tkapp_permission_ble_des));
            permissionList.add(bean5);
        }

    }
}
