// Stand-in for the live-class engine (rooms of type 8). A join enters the room in TKRoomManager
// (kind "live" or "liveplayback") with the parameters it was given and reports its result (0) on the main thread through the
// registered JoinmeetingCallBack, then MeetingNotify.joinRoomComplete. No live class is opened.
package com.rennelix.room;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.rennelix.interfaces.JoinmeetingCallBack;
import com.rennelix.interfaces.MeetingNotify;
import com.velmeren.room.TKRoomManager;

import java.util.Map;

public class TkLiveEngine {
    private static final TkLiveEngine instance = new TkLiveEngine();
    private MeetingNotify notify;
    private JoinmeetingCallBack callBack;

    public static TkLiveEngine getInstance() {
        return instance;
    }

    public void regiestInterface(MeetingNotify notify, JoinmeetingCallBack callBack) {
        this.notify = notify;
        this.callBack = callBack;
    }

    public void joinRoom(Activity activity, Map<String, Object> params) {
        enter("live", params);
    }

    public void joinRoom(Activity activity, String query) {
        enter("live", TKRoomManager.parseQuery(query));
    }

    public void joinPlayBackRoom(Activity activity, String query) {
        enter("liveplayback", TKRoomManager.parseQuery(query));
    }

    private void enter(String kind, Map<String, Object> params) {
        TKRoomManager.getInstance().enterRoom(kind, params);
        final JoinmeetingCallBack result = callBack;
        final MeetingNotify events = notify;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result != null) {
                result.callBack(0);
            }
            if (events != null) {
                events.joinRoomComplete();
            }
        });
    }
}
