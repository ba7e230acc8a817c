/*
 * Inflates each layout named in SCREENS with a themed context and checks that the view ids paired
 * with it can be found. Each SCREENS row holds two arrays: index 0 lists the layouts one class
 * inflates, and index 1 lists the ids that class looks up. The single test walks the rows in order
 * and inflates every layout of a row. It then searches each id across all of that row's roots, so
 * an id passes if any of the row's layouts holds it. Rows share nothing, and the first missing id
 * or failing inflation ends the run.
 */
package com.velmeren.plus;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Every layout the app inflates inflates with the app's theme, and holds each view id that the
 * classes inflating it look up.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    // per class: the layouts it inflates, then the ids it uses
    private static final int[][][] SCREENS = {
            // activity/AboutUsActivity.java
            {new int[]{R.layout.activity_about_us},
                    new int[]{R.id.bei_an_ll, R.id.cl_content, R.id.setting_back, R.id.setting_children_privacy_protocol_cl, R.id.setting_privacy_protocol_cl, R.id.setting_title, R.id.setting_user_agreement_cl, R.id.setting_version_cl, R.id.tv_version}},
            // activity/InputPwdActivity.java
            {new int[]{R.layout.activity_input_pwd},
                    new int[]{R.id.edt_pwd, R.id.iv_back, R.id.linearLayout, R.id.loadingImageView, R.id.loading_gif, R.id.re_main, R.id.setting_tv, R.id.tv_desc, R.id.txt_joinmeeting}},
            // activity/PermissionListActivity.java
            {new int[]{R.layout.activity_permissionlist},
                    new int[]{R.id.cl_content, R.id.permission_rv, R.id.setting_back, R.id.setting_title}},
            // activity/SettingActivity.java
            {new int[]{R.layout.activity_setting},
                    new int[]{R.id.cl_content, R.id.setting_about_us, R.id.setting_back, R.id.setting_children_privacy_protocol_cl, R.id.setting_equipment_cb, R.id.setting_permission_cl, R.id.setting_privacy_protocol_cl, R.id.setting_title, R.id.setting_user_agreement_cl, R.id.setting_version_cl}},
            // activity/StartActivity.java
            {new int[]{R.layout.activity_start},
                    new int[]{}},
            // activity/WebViewActivity.java
            {new int[]{R.layout.activity_web_view},
                    new int[]{R.id.cl_content, R.id.iv_back, R.id.tv_title, R.id.wv}},
            // activity/WebViewLoginActivity.java
            {new int[]{R.layout.activity_web_view_login},
                    new int[]{R.id.web_view_login_wv}},
            // ui/dialog/ChooseTimeRangePopup.java
            {new int[]{R.layout.dialog_choose_time_range},
                    new int[]{R.id.clSelectTimeRange, R.id.ivSelectAllTime, R.id.ivSelectTimeRange, R.id.tvChooseAllTime, R.id.tvSelectTimeRange}},
            // ui/dialog/ErrorTipPopupWindow.java
            {new int[]{R.layout.tk_layout_login_error_dialog},
                    new int[]{R.id.room_needs_pwd_ok, R.id.tv_room_need_pwd}},
            // ui/dialog/TkAppRoleDialog.java
            {new int[]{R.layout.tkapp_identity_selected, R.layout.tkapp_item_role},
                    new int[]{R.id.ivClose, R.id.rvRoleList, R.id.tvRole}},
            // ui/activity/PermissionListActivity.java
            {new int[]{R.layout.activity_permissionlist},
                    new int[]{R.id.cl_content, R.id.permission_rv, R.id.setting_back, R.id.setting_title}},
            // ui/activity/PlayBackListActivity.java
            {new int[]{R.layout.activity_play_back_list},
                    new int[]{R.id.clSelectTime, R.id.ivBack, R.id.ivLoading, R.id.ivTimeSelect, R.id.llContent, R.id.loadGif, R.id.rvPlayBackList, R.id.smlPlayBack, R.id.tvNoDataHint, R.id.tvRoomId, R.id.tvTimeRange}},
            // ui/activity/SettingActivity.java
            {new int[]{R.layout.activity_setting},
                    new int[]{R.id.cl_content, R.id.setting_about_us, R.id.setting_back, R.id.setting_equipment_cb, R.id.setting_permission_cl, R.id.setting_title}},
            // ui/activity/StartActivity.java
            {new int[]{R.layout.activity_start},
                    new int[]{}},
            // ui/activity/TkJoinRoomActivity.java
            {new int[]{R.layout.tkapp_activity_join_room},
                    new int[]{R.id.btJoinRoom, R.id.btPlayBack, R.id.ivHelp, R.id.ivLoading, R.id.ivSetting, R.id.llContent, R.id.loadGif, R.id.rlRole, R.id.setRoomName, R.id.setRoomNumber, R.id.setRoomPwd, R.id.tvAppVersion, R.id.tvRole}},
            // ui/dialog/TkAppSAgreementDialog.java
            {new int[]{R.layout.tk_service_agreement_dialog_fragment},
                    new int[]{R.id.tk_service_agree, R.id.tk_service_cl1, R.id.tk_service_cl2, R.id.tk_service_content2, R.id.tk_service_content5, R.id.tk_service_disagree, R.id.tk_service_out_app, R.id.tk_service_to_agree}},
            // ui/adapter/PermissionListAdapter.java
            {new int[]{R.layout.permission_list_adapter},
                    new int[]{R.id.permission_cl, R.id.permission_des_tv, R.id.permission_name_tv}},
            // ui/adapter/PlaybackAdapter.java
            {new int[]{R.layout.tkapp_item_playback},
                    new int[]{R.id.tvTimeRange}},
            // view/ErrorTipPopupWindow.java
            {new int[]{R.layout.tk_layout_login_error_dialog},
                    new int[]{R.id.room_needs_pwd_ok, R.id.tv_room_need_pwd}},
    };

    /**
     * Every row runs inside this one method, so a failure in an early row hides the results of all
     * the rows after it; the assertion message names the id so the failing row can be traced.
     */
    @Test
    public void everyLayoutInflatesWithTheViewsItsCodeLooksUp() {
        // Layouts can refer to theme attributes, which resolve only against a themed context;
        // wrapping the Robolectric application in AppTheme gives inflation that theme's attributes
        // rather than whatever the bare application context carries.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // A layout may appear in several rows with different id sets, as activity_setting does for
        // the two SettingActivity classes (ten ids in one row and six in the other); each row is
        // checked on its own.
        for (int[][] screen : SCREENS) {
            // Rebuilt for every row, so a layout inflated for one class can never satisfy an id of
            // another.
            List<View> roots = new ArrayList<>();
            for (int layout : screen[0]) {
                // Inflating with a null parent drops the root's XML layout params but keeps the
                // whole view tree and its ids, which is all this check reads; any exception thrown
                // by inflation fails the test.
                roots.add(LayoutInflater.from(context).inflate(layout, null));
            }
            // An empty id array, as in both StartActivity rows, means the row only checks that its
            // layout inflates.
            for (int id : screen[1]) {
                View found = null;
                for (View root : roots) {
                    // Keeps the first match: once found is non-null the remaining roots are
                    // skipped, so for a two-layout row like TkAppRoleDialog's, an id present in
                    // either layout passes.
                    found = found != null ? found : root.findViewById(id);
                }
                // getResourceEntryName turns the int id into its name, so a failure reads like
                // permission_rv rather than a raw resource number; it also throws if the resources
                // do not know the id.
                assertNotNull(context.getResources().getResourceEntryName(id), found);
            }
        }
    }
}
