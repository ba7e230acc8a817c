/*
 * Drives the join screen through AppRun the way a user would: each test leaves any former room,
 * launches the app to TkJoinRoomActivity, fills the three fields and taps join, then waits on
 * TKRoomManager's room params, the "RoomNuberAndNick" store, popups or toasts. Shared state that
 * tests change are the "velmeren.api" address, always restored in finally, the TKRoomManager
 * singleton, whose null params mean nothing was joined, and Config flags. Links are opened through
 * the manifest, and kick-outs are fed straight to TkAppCallBack.
 */
package com.velmeren.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.talmeno.Config;
import com.velmeren.plus.ui.activity.StartActivity;
import com.velmeren.plus.ui.activity.TkJoinRoomActivity;
import com.velmeren.plus.ui.dialog.TkAppRoleDialog;
import com.velmeren.plus.util.TkAppCallBack;
import com.velmeren.plus.util.net.RetryInterceptor;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The join screen: joins through the web API stand-in, its errors, role, help, links and kick-outs. */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    /**
     * Reassigned when a test relaunches, so the helpers below always read the screen that is
     * showing now.
     */
    private TkJoinRoomActivity screen;

    @Before
    public void launch() throws Exception {
        // Must run before launch, or a room joined by an earlier test would still be in
        // TKRoomManager and the null checks on its params would fail.
        AppRun.fresh();
        screen = (TkJoinRoomActivity) AppRun.launch();
    }

    /**
     * AppRun.click idles the main looper, so checks made on the click itself, such as empty-field
     * toasts, are visible right after; answers from the API need a waitFor.
     */
    private void join(String room, String nickname, String password) {
        ((EditText) screen.findViewById(R.id.setRoomNumber)).setText(room);
        ((EditText) screen.findViewById(R.id.setRoomName)).setText(nickname);
        ((EditText) screen.findViewById(R.id.setRoomPwd)).setText(password);
        AppRun.click(screen.findViewById(R.id.btJoinRoom));
    }

    private SharedPreferences saved() {
        // Mode 0 is MODE_PRIVATE; the tests read the keys RoomNumber, Nick and Role from this
        // store.
        return screen.getSharedPreferences("RoomNuberAndNick", 0);
    }

    private static Map<String, Object> joined() throws InterruptedException {
        // Fails after 10 s with the upload log and last toast when no join lands.
        AppRun.waitFor(() -> TKRoomManager.getInstance().getRoomParams() != null);
        return TKRoomManager.getInstance().getRoomParams();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void joinSendsTheFormSavesItForTheNextStartAndType8UsesTheLiveEngine() throws Exception {
        // The room number is typed with spaces; the expected serial below has them removed.
        join("123 456 789", "Ann", "");
        // Waiting for the saved number, not the params, makes sure the save has happened before
        // the relaunch reads it back.
        AppRun.waitFor(() -> saved().contains("RoomNumber"));
        Map<String, Object> expected = new HashMap<>();
        expected.put("serial", "123456789");
        expected.put("nickname", "Ann");
        expected.put("password", "");
        expected.put("userrole", 2);
        expected.put("host", "global.meeting-service.example");
        // The whole map is compared, so any extra or missing key fails the test.
        assertEquals(expected, TKRoomManager.getInstance().getRoomParams());
        assertEquals("room", TKRoomManager.getInstance().getRoomKind());

        screen = (TkJoinRoomActivity) AppRun.launch();
        // The nine saved digits come back in blocks of four: "1234", "5678", then "9".
        assertEquals("1234 5678 9", text(R.id.setRoomNumber));
        assertEquals("Ann", text(R.id.setRoomName));
        assertEquals("Student", text(R.id.tvRole));

        // Leaves the first room so that the second join is checked on its own.
        AppRun.fresh();
        join("888888888", "Bob", "1234");
        assertEquals("888888888", joined().get("serial"));
        // Per the test name, serial 888888888 is a type 8 room, which gives the "live" kind.
        assertEquals("live", TKRoomManager.getInstance().getRoomKind());
    }

    @Test
    public void refusedJoinsShowTheTextOfTheirCodeAndEmptyFieldsSendNothing() throws Exception {
        join("888888888", "Bob", "wrong");
        AppRun.waitFor(() -> AppRun.popupTexts().contains(screen.getString(R.string.tkapp_checkmeeting_error_4008)));
        // The password popup must be closed before the next join can be tapped.
        AppRun.click(AppRun.popupView(R.id.room_needs_pwd_ok));
        join("404040404", "Bob", "");
        AppRun.waitFor(() -> AppRun.popupTexts().contains(screen.getString(R.string.tkapp_checkmeeting_error_4111)));
        assertNull(TKRoomManager.getInstance().getRoomParams());

        // A lone space counts as empty; the toast is already there without waiting, and the hidden
        // loader and clickable button show that no request started.
        join(" ", "Bob", "");
        assertEquals(screen.getString(R.string.tkapp_roomnumber_not_empty), AppRun.toast());
        join("123456789", " ", "");
        assertEquals(screen.getString(R.string.tkapp_nickname_not_empty), AppRun.toast());
        assertEquals(View.GONE, screen.findViewById(R.id.loadGif).getVisibility());
        assertTrue(screen.findViewById(R.id.btJoinRoom).isClickable());
    }

    @Test
    public void anUnreachableApiIsTriedOnTheOtherDomainThenTheMessageShows() throws Exception {
        // The port was free a moment ago and its socket is closed, so connections there are
        // refused.
        String dead = AppRun.deadAddress();
        try {
            // Two comma-separated addresses: the join succeeding proves the second is tried after
            // the first fails.
            AppRun.useApi(dead + "," + AppRun.API.address());
            join("123456789", "Ann", "");
            assertEquals("123456789", joined().get("serial"));

            AppRun.fresh();
            AppRun.useApi(dead);
            // Failing twice checks that the screen recovers from the first failure; the toast
            // reset keeps the wait from matching the earlier round's toast.
            for (int i = 0; i < 2; i++) {
                ShadowToast.reset();
                join("123456789", "Ann", "");
                AppRun.waitFor(() -> RetryInterceptor.MAX_RETRIES.equals(AppRun.toast()));
            }
            assertEquals(View.GONE, screen.findViewById(R.id.loadGif).getVisibility());
            assertNull(TKRoomManager.getInstance().getRoomParams());
        } finally {
            // useApi also clears the cached HTTP client, so later tests talk to the ApiServer
            // again.
            AppRun.useApi(AppRun.API.address());
        }
    }

    @Test
    public void aReplyThatIsNotJsonEndsTheJoinWithItsError() throws Exception {
        // Port 0 lets the system pick a free port; the reply is a 502 with an HTML body.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html>Bad gateway</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        try {
            AppRun.useApi("http://127.0.0.1:" + page.getAddress().getPort());
            join("123456789", "Ann", "");
            // The join is over once the loader hides; the clickable button and null params show it
            // ended without joining.
            AppRun.waitFor(() -> screen.findViewById(R.id.loadGif).getVisibility() == View.GONE);
            assertTrue(screen.findViewById(R.id.btJoinRoom).isClickable());
            assertNull(TKRoomManager.getInstance().getRoomParams());
        } finally {
            page.stop(0);
            AppRun.useApi(AppRun.API.address());
        }
    }

    @Test
    public void aPickedRoleIsShownAndSent() throws Exception {
        AppRun.click(screen.findViewById(R.id.rlRole));
        TkAppRoleDialog dialog = (TkAppRoleDialog) screen.getSupportFragmentManager()
                .findFragmentByTag(TkAppRoleDialog.class.getName());
        RecyclerView roles = dialog.getDialog().findViewById(R.id.rvRoleList);
        // Without a measure and layout the RecyclerView makes no rows, and
        // findViewHolderForAdapterPosition would return null.
        roles.measure(0, 0);
        roles.layout(0, 0, 500, 1000);
        AppRun.click(roles.findViewHolderForAdapterPosition(0).itemView);
        String teacher = screen.getResources().getStringArray(R.array.tkapp_role_list)[0];
        assertEquals(teacher, text(R.id.tvRole));
        join("123456789", "Ann", "");
        // The label and the sent role are both taken at index 0, so the test relies on
        // tkapp_role_list and tkapp_roles lining up.
        assertEquals(screen.getResources().getIntArray(R.array.tkapp_roles)[0], joined().get("userrole"));
    }

    @Test
    public void helpShowsItsTipAndHidesWhileThePasswordClearButtonShows() {
        AppRun.click(screen.findViewById(R.id.ivHelp));
        assertEquals(screen.getString(R.string.tkapp_pwd_help), AppRun.toast());
        EditText password = screen.findViewById(R.id.setRoomPwd);
        // Focus comes before the text, since the clear button needs both and the help icon hides
        // only while it shows.
        password.requestFocus();
        password.setText("secret");
        assertEquals(View.GONE, screen.findViewById(R.id.ivHelp).getVisibility());
        password.setText("");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivHelp).getVisibility());
    }

    /** Opens a link of the app's scheme as the system would, through the manifest. */
    private static void open(String link) throws Exception {
        AppRun.fresh();
        // Limiting the intent to the package makes the manifest pick the activity that handles the
        // scheme.
        AppRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage("com.velmeren.plus"));
    }

    @Test
    public void linksJoinLiveOrPlaybackRoomsAndRefuseWhatMayNotJoin() throws Exception {
        // %20 decodes to a space, so the nickname saved below is "B b".
        open("velmerenplus://join?serial=555555555&nickname=B%20b&roomtype=3&logintype=0&host=demo.example.com");
        assertEquals("555555555", joined().get("serial"));
        assertEquals("room", TKRoomManager.getInstance().getRoomKind());
        AppRun.waitFor(() -> "B b".equals(saved().getString("Nick", null)) && "0".equals(saved().getString("Role", null)));
        open("velmerenplus://join?serial=888888888&roomtype=8");
        assertEquals("888888888", joined().get("serial"));
        assertEquals("live", TKRoomManager.getInstance().getRoomKind());
        // Play links pick "playback" for type 0 and "liveplayback" for type 8.
        open("velmerenplus://play?path=rec/1&type=0&serial=123456789");
        assertEquals("playback", TKRoomManager.getInstance().getRoomKind());
        open("velmerenplus://play?path=rec/2&type=8&serial=888888888");
        assertEquals("liveplayback", TKRoomManager.getInstance().getRoomKind());

        // logintype=1 is refused with the admin message, and a link with no serial gets error 63.
        open("velmerenplus://join?serial=555555555&roomtype=3&logintype=1");
        assertEquals(screen.getString(R.string.tkapp_admin_join_room_message), AppRun.toast());
        open("velmerenplus://join?roomtype=3");
        assertEquals(screen.getString(R.string.tkapp_checkmeeting_error_63), AppRun.toast());
        // open calls fresh first, so null params here mean neither refused link joined a room.
        assertNull(TKRoomManager.getInstance().getRoomParams());
    }

    @Test
    public void aLinkWhileInARoomLeavesItOnlyForAnotherRoom() throws Exception {
        Map<String, Object> room = new HashMap<>();
        room.put("serial", "123456789");
        // Joined directly with only a serial, so the links below are compared against this exact
        // map.
        RoomClient.getInstance().joinRoom(screen, room);
        AppRun.start(new Intent(screen, StartActivity.class).setData(Uri.parse("velmerenplus://join?serial=123456789&roomtype=3")));
        assertEquals(room, TKRoomManager.getInstance().getRoomParams());
        // A link for the room already joined keeps it; one for another serial leaves it and sets
        // the freed flag.
        assertEquals(false, Config.isFreedTKRoomManager);
        AppRun.start(new Intent(screen, StartActivity.class).setData(Uri.parse("velmerenplus://join?serial=555555555&roomtype=3")));
        assertNull(TKRoomManager.getInstance().getRoomParams());
        assertEquals(true, Config.isFreedTKRoomManager);
    }

    @Test
    public void kickOutsShowTheNoticeOfTheirReason() {
        TkAppCallBack callBack = new TkAppCallBack(screen, (LinearLayout) screen.findViewById(R.id.llContent),
                (RelativeLayout) screen.findViewById(R.id.loadGif));
        Map<String, Object> room = new HashMap<>();
        room.put("userid", "u1");
        room.put("nickname", "Ann");
        // The nickname fills the repeat-login notice, and the user id decides whether a kick-out
        // is about this user.
        RoomClient.getInstance().joinRoom(screen, room);
        callBack.onKickOut(RoomVariable.Kickout_Repeat, "u1");
        assertEquals(screen.getString(R.string.tkapp_kick_tes_out_tip, "Ann"), AppRun.dialogMessage());
        // A repeat kick-out for a different user id only shows a toast, not the dialog.
        callBack.onKickOut(RoomVariable.Kickout_Repeat, "nobody");
        assertEquals(screen.getString(R.string.kick_out_tip), AppRun.toast());
        callBack.onKickOut(RoomVariable.Kickout_ChairmanKickout, "u1");
        assertEquals(screen.getString(R.string.tkapp_chairman_kick_out), AppRun.dialogMessage());
        callBack.onKickOut(RoomVariable.Kickout_ClassFinsh, "u1");
        assertEquals(screen.getString(R.string.tkapp_chairman_class_finsh), AppRun.toast());
        callBack.onKickOut(RoomVariable.Kickout_ClassCancel, "u1");
        assertEquals(screen.getString(R.string.tkapp_chairman_class_cancel), AppRun.toast());
    }
}
