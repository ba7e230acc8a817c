package com.velmeren.plus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.Config;
import com.talmeno.utils.TKLog;
import com.velmeren.api.ApiServer;
import com.velmeren.plus.util.TkAppUIUtils;
import com.velmeren.plus.util.net.HeaderHttpClient;
import com.velmeren.room.TKRoomManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app the way its users do, with Robolectric as the host: the launcher's intent resolved
 * through the real manifest, each screen started by the intent the one before it sends, and what
 * is on screen read back. Used by AppLauncher (the README's start command) and the tests.
 */
public final class AppRun {

    /** The web API stand-in, started once on this machine; the app's API setting points at it. */
    public static final ApiServer API;

    static {
        try {
            API = new ApiServer(ApiServer.ROOMS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("velmeren.api", API.address());
    }

    /** Leaves a room a former run joined and forgets its link, as a fresh start of the app. */
    public static void fresh() {
        TKRoomManager.getInstance().leaveRoom();
        Config.uriUrl = "";
    }

    /** Starts the app from its launcher entry and returns the screen that comes up. */
    public static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity an intent names (or the manifest resolves it to), follows it to the screen it opens, if any, and returns that screen. */
    public static Activity start(Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName name = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
        Class<? extends Activity> type = Class.forName(name.getClassName()).asSubclass(Activity.class);
        Looper.getMainLooper().getThread().setName("main"); // the name Android gives it
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        shadowOf(controller.get()).clearNextStartedActivities();
        Activity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null || next.resolveActivity(app.getPackageManager()) == null ? activity
                : start(shadowOf(activity).getNextStartedActivity());
    }

    /** Points the app at other API addresses; its next request makes a new client for them. */
    public static void useApi(String addresses) throws Exception {
        System.setProperty("velmeren.api", addresses);
        Field client = HeaderHttpClient.class.getDeclaredField("mClient");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** An address on this machine where nothing listens. */
    public static String deadAddress() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Taps a view as if after a pause, so that no tap counts as a double tap. */
    public static void click(View view) {
        TkAppUIUtils.lastTime = 0;
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, while requests are answered; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out " + com.talmeno.utils.TKLog.getUploadLogs() + " toast=" + toast());
    }

    /** The text of the last toast, plain or with its own view; null if none was shown. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() instanceof TextView) {
            return ((TextView) toast.getView()).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the last popup window while it shows, else an empty list. */
    public static List<String> popupTexts() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<String> texts = new ArrayList<>();
        if (popup != null && popup.isShowing()) {
            collect(popup.getContentView(), texts);
        }
        return texts;
    }

    /** A view of the last popup window. */
    public static View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The message of the last dialog shown. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The class and "type" extra of the screen an activity started last, e.g. ".activity.WebViewActivity:1". */
    public static String next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        String type = intent.getStringExtra("type");
        return intent.getComponent().getShortClassName() + (type == null ? "" : ":" + type);
    }

    /** A row of a list, made and bound through the list's own adapter. */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    /** How many version answers the app has received so far (its upload log records each answer). */
    public static long versionAnswers() {
        return TKLog.getUploadLogs().stream().filter(line -> line.contains("\"versionCode\"")).count();
    }

    /** The texts a user sees on the screen and in its open dialogs: each shown text, or its hint while empty. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View root : roots(activity)) {
            collect(root, texts);
        }
        texts.addAll(popupTexts());
        return texts;
    }

    /** Saves a picture of the screen, its open dialogs drawn over it in the middle, as a PNG. */
    public static void savePng(Activity activity, String path) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots(activity)) {
            canvas.save();
            canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
