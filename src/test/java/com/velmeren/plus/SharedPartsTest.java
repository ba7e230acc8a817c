/*
 * Exercises shared helpers, each on a bare Activity built fresh for every test: a view shot
 * helper, the web chrome client's console logging and default poster, the draggable floating panel
 * and the multi-layout list adapter. Native graphics mode makes drawing real, so colours read back
 * from bitmaps are the ones drawn. Views are put on screen through show, and touches are sent
 * through touch, before positions, sizes or pixels are checked.
 */
package com.velmeren.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennelix.adapter.BaseRecyclerViewAdapter;
import com.rennelix.ui.view.TkLiveFloatLayout;
import com.talmeno.utils.TKLog;
import com.talmeno.utils.WBWebChromeClient;
import com.zalnotra.tools.SafeViewShotUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shared parts no screen uses yet: view shots, the web page's console, the floating panel, the list adapter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedPartsTest {

    /**
     * A plain activity, already created, started and resumed, that hosts whatever view the test
     * shows.
     */
    private Activity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Shows the view in the activity at the given size and lays it out. */
    private <V extends View> V show(V view, int width, int height) {
        activity.setContentView(view, new ViewGroup.LayoutParams(width, height));
        // Idling the main looper runs the pending layout pass, so sizes and positions are final
        // when the view is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now; the event is recycled after dispatch because
        // MotionEvent.obtain takes it from a shared pool, and dispatch reaches any touch listener
        // set on the view.
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void shotTakesTheViewsPixelsWhichSaveAsPngAndRecycleFrees() throws Exception {
        // The red child is 40 by 30 at offset (10, 20) in a 200 by 200 frame; the shot holds only
        // the child, so its own corners (0, 0) and (39, 29) are red and the offset does not
        // appear.
        FrameLayout screen = new FrameLayout(activity);
        View red = new View(activity);
        red.setBackgroundColor(Color.RED);
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(40, 30);
        at.leftMargin = 10;
        at.topMargin = 20;
        screen.addView(red, at);
        show(screen, 200, 200);

        List<Bitmap> shots = new ArrayList<>();
        List<String> fails = new ArrayList<>();
        SafeViewShotUtils.ShotCallback callback = new SafeViewShotUtils.ShotCallback() {
            public void onSuccess(Bitmap bitmap) { shots.add(bitmap); }
            public void onFail(String msg) { fails.add(msg); }
        };
        // This activity is only created, never started or shown; shooting its laid-out view fails
        // straight away, before any looper idle.
        Activity notShown = Robolectric.buildActivity(Activity.class).create().get();
        View early = new View(notShown);
        early.layout(0, 0, 40, 30);
        SafeViewShotUtils.shotViewSafely(notShown, early, callback);
        assertEquals(1, fails.size());
        fails.clear();
        SafeViewShotUtils.shotViewSafely(activity, red, callback);
        // The shown view's result is checked only after idling, so a result posted to the main
        // thread has arrived by then.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fails.isEmpty());
        assertEquals(1, shots.size());
        Bitmap shot = shots.get(0);
        assertEquals(40, shot.getWidth());
        assertEquals(30, shot.getHeight());
        assertEquals(Color.RED, shot.getPixel(0, 0));
        assertEquals(Color.RED, shot.getPixel(39, 29));

        // The parent folders new/dir do not exist yet, so a true result means the save created
        // them; the file is then decoded and its centre pixel (20, 15) checked.
        File file = new File(Files.createTempDirectory("shot").toFile(), "new/dir/shot.png");
        assertTrue(SafeViewShotUtils.saveBitmap(shot, file.getPath()));
        Bitmap saved = BitmapFactory.decodeByteArray(Files.readAllBytes(file.toPath()), 0, (int) file.length());
        assertEquals(40, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(20, 15));

        // Once recycled, the same bitmap can no longer be saved, and saveBitmap reports that with
        // false.
        SafeViewShotUtils.recycle(shot);
        assertTrue(shot.isRecycled());
        assertFalse(SafeViewShotUtils.saveBitmap(shot, file.getPath()));
    }

    @Test
    public void consoleErrorsAndLogsGoToTheUploadLogWarningsDoNotAndThePosterIs1x1() {
        WBWebChromeClient client = new WBWebChromeClient();
        // Counting the upload log first means only the lines these three messages add are
        // compared, whatever was logged earlier.
        int before = TKLog.getUploadLogs().size();
        client.onConsoleMessage(new ConsoleMessage("boom", "page.js", 1, ConsoleMessage.MessageLevel.ERROR));
        client.onConsoleMessage(new ConsoleMessage("careful", "page.js", 2, ConsoleMessage.MessageLevel.WARNING));
        client.onConsoleMessage(new ConsoleMessage("hello", "page.js", 3, ConsoleMessage.MessageLevel.LOG));
        List<String> logs = TKLog.getUploadLogs();
        // Errors are tagged "error" and plain logs "info", each after the WB_FLOW_CONSOLE prefix;
        // the warning adds no line.
        assertEquals(Arrays.asList("WB_FLOW_CONSOLE:error:boom", "WB_FLOW_CONSOLE:info:hello"),
                logs.subList(before, logs.size()));

        Bitmap poster = client.getDefaultVideoPoster();
        assertEquals(1, poster.getWidth());
        assertEquals(1, poster.getHeight());
    }

    @Test
    public void panelDragsWithinItsParentTapsClickAndRefreshPutsItInItsCorner() {
        FrameLayout parent = new FrameLayout(activity);
        TkLiveFloatLayout panel = new TkLiveFloatLayout(activity);
        parent.addView(panel, new FrameLayout.LayoutParams(100, 50));
        show(parent, 300, 400);
        panel.setOnTouchListener((v, ev) -> panel.TouchEvent(ev)); // as a host forwards its touches
        int[] clicks = {0};
        panel.setOnClickListener(v -> clicks[0]++);

        // a drag moves it by the finger's steps, up to the parent's edges (max 200 x 350), no click
        touch(panel, MotionEvent.ACTION_DOWN, 50, 50);
        // The first move is (100, 40) from the down point, applied as translation.
        touch(panel, MotionEvent.ACTION_MOVE, 150, 90);
        assertEquals(100f, panel.getTranslationX(), 0);
        assertEquals(40f, panel.getTranslationY(), 0);
        // This move adds (250, -190): x would reach 350 and y -150, so they stop at the edges 200
        // and 0.
        touch(panel, MotionEvent.ACTION_MOVE, 400, -100);
        touch(panel, MotionEvent.ACTION_UP, 400, -100);
        assertEquals(200f, panel.getTranslationX(), 0);
        assertEquals(0f, panel.getTranslationY(), 0);
        assertEquals(0, clicks[0]);
        // a tap (under 10 px) clicks
        touch(panel, MotionEvent.ACTION_DOWN, 20, 20);
        // The finger moves 6 px across and 8 px down between down and up.
        touch(panel, MotionEvent.ACTION_UP, 26, 28);
        assertEquals(1, clicks[0]);
        // a smaller parent (as on rotation, every view laid out again) pulls it back inside
        parent.setLayoutParams(new FrameLayout.LayoutParams(250, 400));
        panel.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(150f, panel.getTranslationX(), 0);

        // portrait: right edge, below a 16:9 area of width wid plus 66 dp (at mdpi 90 + 66)
        panel.setWid(160);
        panel.onRefresh(true, true);
        assertEquals(150f, panel.getTranslationX(), 0);
        assertEquals(156f, panel.getTranslationY(), 1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // landscape: the top right corner; the one-argument refresh hides it
        panel.onRefresh(false);
        assertEquals(142f, panel.getTranslationX(), 1);
        assertEquals(3f, panel.getTranslationY(), 1);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void rowsBindTheListWithALayoutPerTypeAndClicksReportTheirPosition() {
        List<String> data = Arrays.asList("Teacher", "9:00-10:00", "Student");
        // Even positions are type 0 and odd ones type 1, so the three rows come out 0, 1, 0, and
        // the binder writes into tvRole or tvTimeRange to match.
        BaseRecyclerViewAdapter<String> adapter = new BaseRecyclerViewAdapter<String>(activity, data, R.layout.tkapp_item_role) {
            @Override
            public int getItemViewType(int position) {
                return position % 2;
            }

            @Override
            protected void onBindData(RecyclerViewHolder holder, String text, int position) {
                holder.getTextView(position % 2 == 0 ? R.id.tvRole : R.id.tvTimeRange).setText(text);
            }
        };
        // The assertions show that type 0 rows inflate the role layout given to the constructor
        // and type 1 rows the playback layout added here.
        adapter.setmLayoutIds(R.layout.tkapp_item_playback);
        List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((a, v, position) -> clicked.add(position));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // A 400 px tall list lays out all three rows, as the child count checks.
        show(list, 300, 400);

        assertEquals(3, list.getChildCount());
        assertEquals("Teacher", ((TextView) list.getChildAt(0).findViewById(R.id.tvRole)).getText().toString());
        assertEquals("9:00-10:00", ((TextView) list.getChildAt(1).findViewById(R.id.tvTimeRange)).getText().toString());
        assertEquals("Student", ((TextView) list.getChildAt(2).findViewById(R.id.tvRole)).getText().toString());
        // Clicking out of order, row 2 then row 1, shows that the listener receives each row's
        // position, not a count of clicks.
        list.getChildAt(2).performClick();
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList(2, 1), clicked);
    }
}
