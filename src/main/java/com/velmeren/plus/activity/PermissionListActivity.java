/*
 * Shows a vertical list of permission rows, each a name and a description read from string
 * resources, in a full-screen window with no title bar. The window is locked to landscape on
 * tablets and to portrait otherwise. onCreate sets the isHaiping flag, inflates the layout and
 * fills permissionList before calling initView, so the adapter is built over a list that already
 * has its rows. Tapping any row opens a settings page through PermissionPageManagement, and the
 * back image finishes the activity.
 */
package com.velmeren.plus.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalnotra.tools.FullScreenTools;
import com.zalnotra.tools.PermissionPageManagement;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.velmeren.plus.R;
import com.velmeren.plus.ui.adapter.PermissionListAdapter;
import com.velmeren.plus.ui.bean.PermissionBean;

import java.util.ArrayList;
import java.util.List;

public class PermissionListActivity extends Activity implements View.OnClickListener{
    private ImageView setting_back;
    private RecyclerView permission_rv;
    private PermissionListAdapter adapter;
    /**
     * Shared with the adapter created in initView. It is filled before the adapter exists and is
     * not changed afterwards, so no adapter notify call is needed.
     */
    private List<PermissionBean> permissionList = new ArrayList<>();
    /**
     * Set to true in onCreate when any of the four FullScreenTools notch checks reports a notch.
     * It is never reset and is read only by initView.
     */
    private boolean isHaiping;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws, so all window
        // setup happens before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        boolean isNotchScreen = FullScreenTools.hasNotchInScreen(this);
        boolean isOppo = FullScreenTools.hasNotchInOppo(this);
        boolean isVoio = FullScreenTools.hasNotchInScreenAtVoio(this);
        boolean isXiaomi = FullScreenTools.hasNotchForXiaoMi(this);
        // The checks are ORed, so one positive result is enough. Otherwise the flag keeps its
        // default of false.
        if(isNotchScreen||isOppo||isVoio||isXiaomi){
            isHaiping=true;
        }
        boolean isPad = Tools.isPad(this);
        if (isPad) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
        setContentView(R.layout.activity_permissionlist);
        // Order matters here. initView passes permissionList to the adapter, so the rows must
        // exist before the first layout pass.
        initPermissionData();
        initView();
    }

    private void initView() {
        // The title shift applies only to phones that have a notch. Tablets and phones without a
        // notch keep the margin from the layout.
        if(!Tools.isPad(this)&&isHaiping){
            // post defers the height check until after layout, when getMeasuredHeight has a real
            // value. Read at this point, the height would still be 0.
            findViewById(R.id.cl_content).post(new Runnable() {
                @Override
                public void run() {
                    int height = findViewById(R.id.cl_content).getMeasuredHeight();
                    // When the content is at least as tall as the whole screen, it extends under
                    // the status bar. The title's top margin is then set to the status bar height
                    // and replaces whatever margin the layout gave it.
                    if(height>= ScreenScale.getScreenHeight()){
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.setting_title).getLayoutParams();
                        layoutParams.topMargin=ScreenScale.getStatusBarHeight();
                        findViewById(R.id.setting_title).setLayoutParams(layoutParams);
                    }
                }
            });

        }
        setting_back = findViewById(R.id.setting_back);
        permission_rv = findViewById(R.id.permission_rv);
        // Anonymous subclass that supplies itemClick. Every row opens the same settings screen, so
        // the position is ignored.
        adapter = new PermissionListAdapter(this,permissionList) {
            @Override
            protected void itemClick(int position) {
                PermissionPageManagement.goToSetting(PermissionListActivity.this);
            }
        };
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        permission_rv.setLayoutManager(linearLayoutManager);
        permission_rv.setAdapter(adapter);
        initListener();
    }

    private void initListener() {
        setting_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.setting_back) {
            this.finish();
        }
    }

    /**
     * Builds the rows in display order: camera, storage, mic, location, phone state. It is called
     * once from onCreate; a second call would append duplicate rows.
     */
    private void initPermissionData() {
        PermissionBean permissionBean1 = new PermissionBean();
        permissionBean1.setPermissionName(getString(R.string.tk_permission_camera));
        permissionBean1.setPermissionDes(getString(R.string.tk_permission_camera_des));

        PermissionBean permissionBean2 = new PermissionBean();
        permissionBean2.setPermissionName(getString(R.string.tk_permission_storage));
        permissionBean2.setPermissionDes(getString(R.string.tk_permission_storage_des));

        PermissionBean permissionBean3 = new PermissionBean();
        permissionBean3.setPermissionName(getString(R.string.tk_permission_mic));
        permissionBean3.setPermissionDes(getString(R.string.tk_permission_mic_des));

        PermissionBean permissionBean4 = new PermissionBean();
        permissionBean4.setPermissionName(getString(R.string.tk_permission_location));
        permissionBean4.setPermissionDes(getString(R.string.tk_permission_location_des));

        PermissionBean permissionBean5 = new PermissionBean();
        permissionBean5.setPermissionName(getString(R.string.tk_permission_imei));
        permissionBean5.setPermissionDes(getString(R.string.tk_permission_imei_des));

        permissionList.add(permissionBean1);
        permissionList.add(permissionBean2);
        permissionList.add(permissionBean3);
        permissionList.add(permissionBean4);
        permissionList.add(permissionBean5);
        // On API 31 (Android 12) and above, a sixth row built from the tk_permission_ble strings
        // is appended last, after the phone-state row.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PermissionBean permissionBean6 = new PermissionBean();
            permissionBean6.setPermissionName(getString(R.string.tk_permission_ble));
            permissionBean6.setPermissionDes(getString(R.string.tk_permission_ble_des));

            permissionList.add(permissionBean6);
        }
    }
}
