/*
 * Drives the recordings flow from the join screen. playback fills the room, name and password
 * fields and presses the playback button; list waits for the screen that press starts and launches
 * it; rows reads each row's time-range text. The default time zone is set to UTC before each
 * launch and restored afterwards, so the times the list formats do not depend on the machine
 * running the tests. Tests that point AppRun at a dead address restore the normal API address in a
 * finally block, so later steps and tests reach the API again.
 */
package com.velmeren.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.talmeno.utils.TKLog;
import com.velmeren.plus.ui.activity.PlayBackListActivity;
import com.velmeren.plus.ui.activity.TkJoinRoomActivity;
import com.velmeren.plus.util.net.RetryInterceptor;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.ui.activity.VideoViewPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** The playback button and the recordings list, answered by the web API stand-in's rooms.json. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Captured when JUnit creates the instance, which it does once per test, so restoreZone puts
     * back the zone that this test found.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private TkJoinRoomActivity join;

    @Before
    public void launch() throws Exception {
        // Set before the app starts, so everything it formats during the test sees UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        AppRun.fresh();
        join = (TkJoinRoomActivity) AppRun.launch();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Only presses the button; callers wait for the outcome themselves.
     */
    private void playback(String room, String password) {
        ((EditText) join.findViewById(R.id.setRoomNumber)).setText(room);
        ((EditText) join.findViewById(R.id.setRoomName)).setText("Ann");
        ((EditText) join.findViewById(R.id.setRoomPwd)).setText(password);
        AppRun.click(join.findViewById(R.id.btPlayBack));
    }

    private PlayBackListActivity list(String room, String password) throws Exception {
        playback(room, password);
        // peekNextStartedActivity leaves the intent queued, so the poll does not consume it before
        // getNextStartedActivity takes it on the next line.
        AppRun.waitFor(() -> shadowOf(join).peekNextStartedActivity() != null);
        return (PlayBackListActivity) AppRun.start(shadowOf(join).getNextStartedActivity());
    }

    /** Each row's text, bound through the screen's own adapter. */
    private static List<String> rows(PlayBackListActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rvPlayBackList);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Reads every position up to getItemCount by binding each one, not just the rows laid out
        // on screen.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows.add(((TextView) AppRun.row(list, i).itemView.findViewById(R.id.tvTimeRange)).getText().toString());
        }
        return rows;
    }

    @Test
    public void thePlaybackButtonOpensTheListOrShowsWhyNot() throws Exception {
        PlayBackListActivity screen = list("123 456 789", "");
        // The spaced room number typed on the join screen arrives with its spaces removed, and the
        // first page holds ten rows.
        assertEquals("123456789", ((TextView) screen.findViewById(R.id.tvRoomId)).getText().toString());
        assertEquals(10, rows(screen).size());

        // A room without recordings and a wrong password each end in their own popup, which is
        // closed through its OK button before the next attempt.
        playback("555555555", "");
        AppRun.waitFor(() -> AppRun.popupTexts().contains(join.getString(R.string.playback_not_found)));
        AppRun.click(AppRun.popupView(R.id.room_needs_pwd_ok));
        playback("888888888", "wrong");
        AppRun.waitFor(() -> AppRun.popupTexts().contains(join.getString(R.string.tkapp_error_room_password_incorrect)));
        AppRun.click(AppRun.popupView(R.id.room_needs_pwd_ok));
        try {
            // When the API cannot be reached, the join screen shows the same not-found popup as
            // for a room without recordings.
            AppRun.useApi(AppRun.deadAddress());
            playback("123456789", "");
            AppRun.waitFor(() -> AppRun.popupTexts().contains(join.getString(R.string.playback_not_found)));
        } finally {
            AppRun.useApi(AppRun.API.address());
        }
    }

    /** Lets the pull-to-refresh animations run. */
    private static void animate() {
        // Advances the main looper's clock by three seconds so that pending refresh and load-more
        // animations finish between steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void theListShowsTimeRangesPagesOnUntilAnEmptyPageRefreshesAndCloses() throws Exception {
        PlayBackListActivity screen = list("123456789", "");
        // A row's text is the day followed by start and end times joined by a full-width tilde;
        // later rows hold earlier recordings, so the list runs newest first.
        assertEquals("2026-12-19 14:00～14:45", rows(screen).get(0));
        SmartRefreshLayout refresh = screen.findViewById(R.id.smlPlayBack);
        // Counts the upload log lines before the failing load, so the check below looks only at
        // lines written after it.
        int failures = TKLog.getUploadLogs().size();
        try {
            AppRun.useApi(AppRun.deadAddress());
            refresh.autoLoadMore();
            animate();
            // waitFor polls until a new log line mentions RetryInterceptor.MAX_RETRIES, showing
            // that the load-more request ran out of retries.
            AppRun.waitFor(() -> TKLog.getUploadLogs().stream().skip(failures)
                    .anyMatch(line -> line.contains(RetryInterceptor.MAX_RETRIES)));
            animate();
        } finally {
            AppRun.useApi(AppRun.API.address());
        }
        refresh.autoLoadMore();
        animate();
        // With the API back, this load appends two rows to the first ten, so the list reaches
        // twelve and its last row is the oldest one shown.
        AppRun.waitFor(() -> rows(screen).size() == 12);
        assertEquals("2026-12-14 09:00～09:45", rows(screen).get(11));
        animate();
        // The third load returns an empty page, after which the footer shows the refresh library's
        // nothing-more text.
        refresh.autoLoadMore();
        animate();
        String end = screen.getString(com.scwang.smart.refresh.footer.classics.R.string.srl_footer_nothing);
        AppRun.waitFor(() -> AppRun.texts(screen).contains(end));
        animate();
        // A pull-to-refresh reloads only the first page, so the list drops back to ten rows.
        refresh.autoRefresh();
        animate();
        AppRun.waitFor(() -> rows(screen).size() == 10);
        AppRun.click(screen.findViewById(R.id.ivBack));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aChosenDayReplacesTheListWithItsRecordingsAndAllTimeBringsAllBack() throws Exception {
        PlayBackListActivity screen = list("123456789", "");
        AppRun.click(screen.findViewById(R.id.tvTimeRange));
        AppRun.click(AppRun.popupView(R.id.clSelectTimeRange));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 11 picks the twelfth month; confirming the dialog
        // filters the list to that day.
        picker.updateDate(2026, 11, 16);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> rows(screen).size() == 2);
        // Within a day the later recording comes first, and the label shows the chosen day as
        // year-month-day.
        assertEquals(Arrays.asList("2026-12-16 14:00～14:45", "2026-12-16 09:00～09:45"), rows(screen));
        assertEquals("2026-12-16", ((TextView) screen.findViewById(R.id.tvTimeRange)).getText().toString());

        AppRun.click(screen.findViewById(R.id.tvTimeRange));
        // Choosing all time reloads the first unfiltered page and restores the all-time label.
        AppRun.click(AppRun.popupView(R.id.tvChooseAllTime));
        AppRun.waitFor(() -> rows(screen).size() == 10);
        assertEquals(screen.getString(R.string.tkapp_all_time), ((TextView) screen.findViewById(R.id.tvTimeRange)).getText().toString());

        AppRun.click(screen.findViewById(R.id.tvTimeRange));
        AppRun.click(AppRun.popupView(R.id.clSelectTimeRange));
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 11, 25);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A day with no recordings empties the list and shows the no-data hint.
        AppRun.waitFor(() -> rows(screen).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoDataHint).getVisibility());
    }

    @Test
    public void aVideoRecordingPlaysItsFileAndOthersJoinThePlaybackRoom() throws Exception {
        PlayBackListActivity screen = list("888888888", "1234");
        RecyclerView list = screen.findViewById(R.id.rvPlayBackList);
        // Row 1 is a video recording, so it opens the player with its file URL instead of joining
        // a room.
        AppRun.click(AppRun.row(list, 1).itemView);
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoViewPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://media.example/open-class.mp4", player.getStringExtra("mp4Url"));

        AppRun.click(AppRun.row(list, 0).itemView);
        // Joining the playback room for row 0 sends serial, nickname and password from the join
        // screen's fields, plus companydomain, host and recordtitle taken from the list's data.
        Map<String, Object> expected = new HashMap<>();
        expected.put("serial", "888888888");
        expected.put("nickname", "Ann");
        expected.put("password", "1234");
        expected.put("companydomain", "www");
        expected.put("host", "rooms.service.example");
        expected.put("recordtitle", "Live lesson");
        assertEquals(expected, TKRoomManager.getInstance().getRoomParams());
        assertEquals("playback", TKRoomManager.getInstance().getRoomKind());
        // waitFor polls until the loading animation is hidden again after the join starts.
        AppRun.waitFor(() -> screen.findViewById(R.id.loadGif).getVisibility() == View.GONE);
    }
}
