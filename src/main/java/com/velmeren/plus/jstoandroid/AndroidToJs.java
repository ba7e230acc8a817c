package com.velmeren.plus.jstoandroid;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.velmeren.plus.util.EnterRoomUtil;

/**
 * What the login page's JavaScript may call (added to the web view as "JSWhitePadInterface").
 * The calls arrive on the web view's own thread and are handed on to EnterRoomUtil on the main
 * thread.
 */
public class AndroidToJs {

    private final Activity activity;

    public AndroidToJs(Activity activity) {
        this.activity = activity;
    }

    /** Joins the room that the page describes as JSON ({"urlParam": {"serial": ..., ...}}). */
    @JavascriptInterface
    public void jsEnterRoom(String roomInfo) {
        activity.runOnUiThread(() -> EnterRoomUtil.jsEnterRoom(activity, roomInfo));
    }

    /** Plays the recording that the page describes as JSON ({"md_type": ..., "recordpath": ...}). */
    @JavascriptInterface
    public void jsPlayBackVideo(String playbackInfo) {
        activity.runOnUiThread(() -> EnterRoomUtil.jsPlayBackVideo(activity, playbackInfo));
    }
}
