/*
 * Exercises the screens in the activity package, plus the join screen they route to, by starting
 * each one from an explicit intent through AppRun and acting on its views. Results are read from
 * shared places, not only from the screen itself. These are the TKRoomManager singleton's room
 * params and room kind, the static Config.uriUrl, shared preferences, the next started intent, and
 * the toasts and popups AppRun reports. AppRun.fresh runs before every test, and the routing test
 * calls it once more between its two starts.
 */
package com.velmeren.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.Config;
import com.velmeren.plus.activity.InputPwdActivity;
import com.velmeren.plus.activity.PermissionListActivity;
import com.velmeren.plus.activity.SettingActivity;
import com.velmeren.plus.activity.StartActivity;
import com.velmeren.plus.activity.WebViewLoginActivity;
import com.velmeren.plus.jstoandroid.AndroidToJs;
import com.velmeren.plus.ui.activity.TkJoinRoomActivity;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.utils.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The older version's screens, each started by its own intent. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @Before
    public void fresh() {
        AppRun.fresh();
    }

    /**
     * Builds an explicit intent for the given screen class with the application as context;
     * callers chain action, data or extras onto it, since Intent setters return the same intent.
     */
    private static Intent to(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void startRoutesALaunchAndALinkToTheJoinScreen() throws Exception {
        Intent launch = to(StartActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // AppRun.start returns the activity the start screen leads to, so a plain launcher start
        // ends on the join screen rather than on StartActivity.
        assertTrue(AppRun.start(launch) instanceof TkJoinRoomActivity);
        AppRun.fresh();
        // A deep link follows the same route; the whole link is kept in Config.uriUrl and its
        // serial query value lands in the room params.
        Activity join = AppRun.start(to(StartActivity.class).setData(Uri.parse("velmerenplus://join?roomtype=3&serial=555555555")));
        assertTrue(join instanceof TkJoinRoomActivity);
        assertEquals("velmerenplus://join?roomtype=3&serial=555555555", Config.uriUrl);
        assertEquals("555555555", TKRoomManager.getInstance().getRoomParams().get("serial"));
        // The same parameters in swapped order still yield serial 555555555, so the link is read
        // by key, not by position.
        AppRun.start(to(StartActivity.class).setData(Uri.parse("velmerenplus://join?serial=555555555&roomtype=3")));
        assertEquals("555555555", TKRoomManager.getInstance().getRoomParams().get("serial"));
    }

    @Test
    public void settingsOpenTheirPagesCheckTheVersionAndKeepTheDeviceTestSwitch() throws Exception {
        Activity settings = AppRun.start(to(SettingActivity.class));
        List<String> opened = new ArrayList<>();
        // Each row click should start one screen, which AppRun.next reports; the number after the
        // colon tells apart the three WebViewActivity starts for the user agreement, privacy and
        // children's privacy rows.
        for (int row : new int[]{R.id.setting_user_agreement_cl, R.id.setting_privacy_protocol_cl,
                R.id.setting_children_privacy_protocol_cl, R.id.setting_permission_cl, R.id.setting_about_us}) {
            AppRun.click(settings.findViewById(row));
            opened.add(AppRun.next(settings));
        }
        assertEquals(Arrays.asList(".activity.WebViewActivity:1", ".activity.WebViewActivity:2", ".activity.WebViewActivity:3",
                ".activity.PermissionListActivity", ".activity.AboutUsActivity"), opened);
        // The counter is read before the click, and waitFor polls until it has grown by exactly
        // one, so the version row must produce one version answer.
        long answers = AppRun.versionAnswers();
        AppRun.click(settings.findViewById(R.id.setting_version_cl));
        AppRun.waitFor(() -> AppRun.versionAnswers() == answers + 1);

        // Clicking toggles the device-test switch; the newly started screen reads it back
        // unchecked, so the choice outlives the screen that made it.
        AppRun.click(settings.findViewById(R.id.setting_equipment_cb));
        settings = AppRun.start(to(SettingActivity.class));
        assertFalse(((CheckBox) settings.findViewById(R.id.setting_equipment_cb)).isChecked());
        AppRun.click(settings.findViewById(R.id.setting_back));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void permissionRowsOpenThisAppsSystemSettings() throws Exception {
        Activity screen = AppRun.start(to(PermissionListActivity.class));
        RecyclerView rows = screen.findViewById(R.id.permission_rv);
        // The list holds six permission rows; AppRun.row binds position 0 through the adapter so
        // that its views can be clicked.
        assertEquals(6, rows.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = AppRun.row(rows, 0);
        AppRun.click(row.itemView.findViewById(R.id.permission_cl));
        // The row starts the system app-details settings page, addressed by a package: URI that
        // carries this app's package name.
        Intent system = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        assertEquals("package:com.velmeren.plus", system.getDataString());
    }

    @Test
    public void thePasswordScreenJoinsWithThePasswordAndShowsResultsAndKickOuts() throws Exception {
        // The room map is passed as the map extra with only a serial; the password typed later is
        // added when joining.
        HashMap<String, Object> room = new HashMap<>();
        room.put("serial", "888888888");
        InputPwdActivity screen = (InputPwdActivity) AppRun.start(to(InputPwdActivity.class).putExtra("map", room));
        View join = screen.findViewById(R.id.txt_joinmeeting);
        ((EditText) screen.findViewById(R.id.edt_pwd)).setText("x");
        ((EditText) screen.findViewById(R.id.edt_pwd)).setText("");
        // Typing and then clearing the field leaves join unclickable and the description shown, so
        // an emptied field counts as no password.
        assertFalse(join.isClickable());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_desc).getVisibility());
        ((EditText) screen.findViewById(R.id.edt_pwd)).setText(" 1234 ");
        // With surrounding spaces the field still enables join, and the password sent is 1234, so
        // the text is trimmed before use.
        assertTrue(join.isClickable());
        AppRun.click(join);
        Map<String, Object> sent = TKRoomManager.getInstance().getRoomParams();
        assertEquals("888888888", sent.get("serial"));
        assertEquals("1234", sent.get("password"));
        // A join that goes through closes the password screen.
        assertTrue(screen.isFinishing());

        // A new screen is started for the result codes, because the first one is already
        // finishing.
        screen = (InputPwdActivity) AppRun.start(to(InputPwdActivity.class).putExtra("map", room));
        // Result 4008 appears as a toast, while 4111 and 4007 each open a popup; the 4111 popup is
        // closed through its OK button before 4007 opens the next one.
        screen.callBack(4008);
        assertEquals(screen.getString(R.string.checkmeeting_error_4008), AppRun.toast());
        screen.callBack(4111);
        assertTrue(AppRun.popupTexts().contains(screen.getString(R.string.checkmeeting_error_4111)));
        AppRun.click(AppRun.popupView(R.id.room_needs_pwd_ok));
        screen.callBack(4007);
        assertTrue(AppRun.popupTexts().contains(screen.getString(R.string.checkmeeting_error_4007)));
        // Kick-out reasons map to different toasts: a chairman kick-out shows chairman_kick_out,
        // and a repeat login shows kick_out_tip.
        screen.onKickOut(RoomVariable.Kickout_ChairmanKickout, "u1");
        assertEquals(screen.getString(R.string.chairman_kick_out), AppRun.toast());
        screen.onKickOut(RoomVariable.Kickout_Repeat, "nobody");
        assertEquals(screen.getString(R.string.kick_out_tip), AppRun.toast());
        AppRun.click(screen.findViewById(R.id.iv_back));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theWebLoginLoadsItsPageAndItsScriptJoinsRoomsAndPlaysRecordings() throws Exception {
        WebViewLoginActivity screen = (WebViewLoginActivity) AppRun.start(to(WebViewLoginActivity.class));
        WebView web = screen.findViewById(R.id.web_view_login_wv);
        // With no token stored, the web view opens the login route of the office page.
        assertEquals("https://campus.example/office/login.html#/login", shadowOf(web).getLastLoadedUrl());
        // The page's bridge object, registered as JSWhitePadInterface, is fetched and called
        // directly, playing the part of the page's script.
        AndroidToJs page = (AndroidToJs) shadowOf(web).getJavascriptInterface("JSWhitePadInterface");
        page.jsEnterRoom("{\"urlParam\": {\"serial\": \"123456789\", \"nickname\": \"Ann\", \"host\": \"\"}}");
        // Idling the main looper lets any main-thread work started by the bridge call finish
        // before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> expected = new HashMap<>();
        expected.put("serial", "123456789");
        expected.put("nickname", "Ann");
        expected.put("port", 443);
        expected.put("clientType", "2");
        // The join params hold serial and nickname from urlParam, plus port 443 and clientType 2
        // that the page did not send; host, sent empty, is not among them.
        assertEquals(expected, TKRoomManager.getInstance().getRoomParams());
        // An mp4 recording starts a player intent whose mp4Url extra is the record path.
        page.jsPlayBackVideo("{\"md_type\": \"mp4\", \"recordpath\": \"https://media.example/a.mp4\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://media.example/a.mp4", shadowOf(screen).getNextStartedActivity().getStringExtra("mp4Url"));
        // A type 6 record path is followed as a link: a play link sets the room kind to playback,
        // and a join link sets it to room and takes the serial from the link.
        page.jsPlayBackVideo("{\"md_type\": \"6\", \"recordpath\": \"velmerenplus://play?path=rec/1&serial=123456789\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("playback", TKRoomManager.getInstance().getRoomKind());
        page.jsPlayBackVideo("{\"md_type\": \"6\", \"recordpath\": \"velmerenplus://join?serial=555555555\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("room", TKRoomManager.getInstance().getRoomKind());
        assertEquals("555555555", TKRoomManager.getInstance().getRoomParams().get("serial"));

        List<String> answers = new ArrayList<>();
        // Records which answer the web view client gives to the certificate error.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // An untrusted certificate makes the client show the ssl_fail alert and cancel; answers
        // holds only cancel, so proceed is not called here.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://campus.example/"));
        assertEquals(screen.getString(R.string.ssl_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Arrays.asList("cancel"), answers);

        // On this screen 4007 comes as a toast, unlike the popup the password screen shows for the
        // same code.
        screen.callBack(4007);
        assertEquals(screen.getString(R.string.checkmeeting_error_4007), AppRun.toast());
        screen.onKickOut(RoomVariable.Kickout_ClassFinsh, "u1");
        assertEquals(screen.getString(R.string.chairman_class_finsh), AppRun.toast());

        // A token saved under WANGXIAOTOKEN makes the next start open the home route with the
        // token as a query value, instead of the login route.
        SharePreferenceUtil.putString(screen, "WANGXIAOTOKEN", "t0k");
        screen = (WebViewLoginActivity) AppRun.start(to(WebViewLoginActivity.class));
        assertEquals("https://campus.example/office/login.html#/home?token=t0k",
                shadowOf((WebView) screen.findViewById(R.id.web_view_login_wv)).getLastLoadedUrl());
    }
}
