/*
 * Drives the app's join, agreement, settings, permission list, about and web page screens through
 * AppRun under Robolectric, checking which screen each tap starts and what it shows. Started
 * screens are read back through AppRun.next as a class name relative to the app package, with the
 * web page's type after a colon when one is set, as the expected lists show. The update test
 * points the app at its own ApiServer and then restores AppRun.API's address, so later checks
 * reach the usual server.
 */
package com.velmeren.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugly.crashreport.CrashReport;
import com.velmeren.api.ApiServer;
import com.velmeren.plus.activity.AboutUsActivity;
import com.velmeren.plus.activity.WebViewActivity;
import com.velmeren.plus.ui.activity.PermissionListActivity;
import com.velmeren.plus.ui.activity.SettingActivity;
import com.velmeren.plus.ui.activity.TkJoinRoomActivity;
import com.zalnotra.plusfunction.TKPluginsManager;
import com.zalnotra.tools.CrashHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The agreement, settings, permissions, about and web page screens, the update check and the crash handler. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The three media read permissions in the order the tests report them to
     * onRequestPermissionsResult; each grant array sent with them lines up by index, so the first
     * entry of {PERMISSION_DENIED, 0, 0} is video and 0 is PERMISSION_GRANTED.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES};

    @Before
    public void fresh() {
        // Called before every test, so each one starts from AppRun's fresh state rather than from
        // whatever the previous test left.
        AppRun.fresh();
    }

    /**
     * Starts the given screen directly; a null type adds no extra, otherwise the value goes into
     * the "type" extra, which picks the web page (1 to 4) in these tests.
     */
    private static Activity open(Class<? extends Activity> screen, String type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        return AppRun.start(type == null ? intent : intent.putExtra("type", type));
    }

    @Test
    public void theAgreementIsShownUntilAcceptedAndCanLeaveTheApp() throws Exception {
        // On a first launch the join screen holds the agreement dialog under this tag; the views
        // below are looked up in the dialog window's decor view.
        TkJoinRoomActivity join = (TkJoinRoomActivity) AppRun.launch();
        DialogFragment agreement = (DialogFragment) join.getSupportFragmentManager().findFragmentByTag("TkAppSAgreementDialog");
        View panel = agreement.getDialog().getWindow().getDecorView();
        TextView text = panel.findViewById(R.id.tk_service_content2);
        List<String> links = new ArrayList<>();
        // Each clickable span in the agreement text is tapped in turn and the screen it starts is
        // recorded; the three spans give types 1, 2 and 4, so type 3 is not linked from here.
        for (ClickableSpan link : ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(text);
            links.add(AppRun.next(join));
        }
        assertEquals(Arrays.asList(".activity.WebViewActivity:1", ".activity.WebViewActivity:2", ".activity.WebViewActivity:4"), links);
        // Disagreeing swaps to the second panel (cl2) and "to agree" brings back the first (cl1);
        // disagreeing again and then leaving finishes the join screen without accepting.
        AppRun.click(panel.findViewById(R.id.tk_service_disagree));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.tk_service_cl2).getVisibility());
        AppRun.click(panel.findViewById(R.id.tk_service_to_agree));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.tk_service_cl1).getVisibility());
        AppRun.click(panel.findViewById(R.id.tk_service_disagree));
        AppRun.click(panel.findViewById(R.id.tk_service_out_app));
        assertTrue(join.isFinishing());

        // The next launch shows the agreement again because it was never accepted; agreeing
        // dismisses it and then initializes the plugin manager and the crash reporter with its app
        // id.
        join = (TkJoinRoomActivity) AppRun.launch();
        agreement = (DialogFragment) join.getSupportFragmentManager().findFragmentByTag("TkAppSAgreementDialog");
        AppRun.click(agreement.getDialog().findViewById(R.id.tk_service_agree));
        assertNull(agreement.getDialog());
        assertTrue(TKPluginsManager.getInstance().isInitialized());
        assertEquals("BUGLY_APP_ID", CrashReport.getAppId());
        // A third launch shows no dialog, so acceptance is kept from one launch to the next.
        join = (TkJoinRoomActivity) AppRun.launch();
        assertNull(join.getSupportFragmentManager().findFragmentByTag("TkAppSAgreementDialog"));
    }

    @Test
    public void settingsOpenTheirScreensAndKeepTheDeviceTestSwitch() throws Exception {
        Activity join = AppRun.launch();
        join.findViewById(R.id.ivSetting).performClick();
        // The settings icon records an intent rather than opening anything, so the test starts the
        // settings screen from that intent itself.
        Activity settings = AppRun.start(shadowOf(join).getNextStartedActivity());
        CheckBox deviceTest = settings.findViewById(R.id.setting_equipment_cb);
        // The device test switch starts on; after one click, a newly opened settings screen shows
        // it off, so the choice is stored and not only held in the view.
        assertTrue(deviceTest.isChecked());
        AppRun.click(deviceTest);
        settings = open(SettingActivity.class, null);
        assertFalse(((CheckBox) settings.findViewById(R.id.setting_equipment_cb)).isChecked());
        AppRun.click(settings.findViewById(R.id.setting_permission_cl));
        assertEquals(".ui.activity.PermissionListActivity", AppRun.next(settings));
        AppRun.click(settings.findViewById(R.id.setting_about_us));
        assertEquals(".activity.AboutUsActivity", AppRun.next(settings));
        AppRun.click(settings.findViewById(R.id.setting_back));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void permissionRowsComeFromResourcesAndOpenThisAppsSystemSettings() throws Exception {
        Activity screen = open(PermissionListActivity.class, null);
        RecyclerView rows = screen.findViewById(R.id.permission_rv);
        // Row 4 of the six rows is the IMEI entry, named from string resources; tapping it opens
        // the system detail page of this app, whose data is the package name under the "package:"
        // scheme.
        RecyclerView.ViewHolder row = AppRun.row(rows, 4);
        assertEquals(6, rows.getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.tkapp_permission_imei),
                ((TextView) row.itemView.findViewById(R.id.permission_name_tv)).getText().toString());
        AppRun.click(row.itemView.findViewById(R.id.permission_cl));
        Intent system = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        assertEquals("package:com.velmeren.plus", system.getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsFourPages() throws Exception {
        Activity about = open(AboutUsActivity.class, null);
        assertEquals("V4.18.5.2", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        List<String> pages = new ArrayList<>();
        // The four rows start the web page with types 1 to 4 in row order; type 3 is reached only
        // here, not from the agreement's links.
        for (int row : new int[]{R.id.setting_user_agreement_cl, R.id.setting_privacy_protocol_cl,
                R.id.setting_children_privacy_protocol_cl, R.id.bei_an_ll}) {
            AppRun.click(about.findViewById(row));
            pages.add(AppRun.next(about));
        }
        assertEquals(Arrays.asList(".activity.WebViewActivity:1", ".activity.WebViewActivity:2",
                ".activity.WebViewActivity:3", ".activity.WebViewActivity:4"), pages);
    }

    @Test
    public void aWebPageShowsTheTitleAndPageOfItsTypeAndBackCloses() throws Exception {
        // Type 1 titles the page as the user agreement and loads the user protocol address with an
        // appname query, type 2 the privacy title and address; only the start of each address is
        // compared.
        Activity page = open(WebViewActivity.class, "1");
        assertEquals(page.getString(R.string.user_agreement), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.wv)).getLastLoadedUrl()
                .startsWith("https://www.example.com/help/userprotocal.html?appname="));
        page = open(WebViewActivity.class, "2");
        assertEquals(page.getString(R.string.privacy_protocol), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.wv)).getLastLoadedUrl()
                .startsWith("https://www.example.com/help/privacyprotocal.html?"));
        AppRun.click(page.findViewById(R.id.iv_back));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aNewerVersionAsksForMediaAccessThenOffersTheUpdateAndADenialChecksStorage() throws Exception {
        // This server returns the file's "app" object for every getAppVersion call, whatever the
        // request holds.
        ApiServer newer = new ApiServer(new File("src/test/resources/newer-version.json"));
        try {
            AppRun.useApi(newer.address());
            Activity join = AppRun.launch();
            // The permission request only follows the server's answer, so the test polls for it;
            // request code 4 is what the results below are sent back with.
            AppRun.waitFor(() -> shadowOf(join).getLastRequestedPermission() != null);
            assertEquals(4, shadowOf(join).getLastRequestedPermission().requestCode);
            join.onRequestPermissionsResult(4, MEDIA, new int[]{0, 0, 0});
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(offer).getMessage().toString().contains("4.19.0.0"));

            Activity about = open(AboutUsActivity.class, null);
            // The version row on the about screen repeats the check; denying the first media
            // permission gives the storage message instead of the update offer.
            AppRun.click(about.findViewById(R.id.setting_version_cl));
            AppRun.waitFor(() -> shadowOf(about).getLastRequestedPermission() != null);
            about.onRequestPermissionsResult(4, MEDIA, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
            assertEquals("Storage access is needed. Allow it in the settings.",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            // Runs even when an assertion fails, so the usual server is back before this one stops
            // and nothing later reaches a closed port.
            AppRun.useApi(AppRun.API.address());
            newer.stop();
        }
        // Against the usual server, a version check that gets its answer must not ask for
        // permissions; the test waits for one more answer than before the tap, sleeps and idles so
        // any result posted afterwards has run, then expects no request.
        long answers = AppRun.versionAnswers();
        Activity about = open(AboutUsActivity.class, null);
        AppRun.click(about.findViewById(R.id.setting_version_cl));
        AppRun.waitFor(() -> AppRun.versionAnswers() == answers + 1);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(about).getLastRequestedPermission());
    }

    @Test
    public void theCrashHandlerRecordsAnUncaughtErrorThenHandsItOn() throws Exception {
        // A one-slot array lets the lambda keep the error that reaches the handler set before
        // launching.
        Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn[0] = error);
        AppRun.launch();
        // Launching twice and then finding exactly one copy of the error in the log checks that a
        // second start does not leave two recording handlers chained together.
        Activity join = AppRun.launch();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        RuntimeException error = new RuntimeException("boom");
        // The installed CrashHandler is called directly and must pass the very same error on to
        // the handler that was the default before it.
        handler.uncaughtException(Thread.currentThread(), error);
        assertSame(error, handedOn[0]);
        String log = new String(Files.readAllBytes(new File(join.getFilesDir(), "crash.log").toPath()));
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of occurrences: a log holding the message twice splits into three parts.
        assertEquals(1, log.split("java.lang.RuntimeException: boom", -1).length - 1);
    }
}
