// Stand-in for the classroom engine's client. A join enters the room in TKRoomManager with the
// parameters it was given and reports its result (0) on the main thread through the registered
// JoinmeetingCallBack, then MeetingNotify.joinRoomComplete. No classroom is opened.
package com.zalnotra.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.interfaces.JoinmeetingCallBack;
import com.zalnotra.interfaces.MeetingNotify;
import com.zalnotra.ui.activity.VideoViewPlayActivity;

import java.util.Map;

public class RoomClient {
    private static final RoomClient instance = new RoomClient();
    private MeetingNotify notify;
    private JoinmeetingCallBack callBack;

    public static RoomClient getInstance() {
        return instance;
    }

    public void setNotify(MeetingNotify notify) {
        this.notify = notify;
    }

    public void setCallBack(JoinmeetingCallBack callBack) {
        this.callBack = callBack;
    }

    public void regiestInterface(MeetingNotify notify, JoinmeetingCallBack callBack) {
        this.notify = notify;
        this.callBack = callBack;
    }

    public void joinRoom(Activity activity, Map<String, Object> params) {
        enter("room", params);
    }

    public void joinRoom(Activity activity, String query) {
        enter("room", TKRoomManager.parseQuery(query));
    }

    public void joinPlayBackRoom(Activity activity, Map<String, Object> params) {
        enter("playback", params);
    }

    public void joinPlayBackRoom(Activity activity, String query) {
        enter("playback", TKRoomManager.parseQuery(query));
    }

    /** Plays a recording's video file in the player screen. */
    public void joinRoomWithMediaUrl(Activity activity, String mediaUrl) {
        activity.startActivity(new Intent(activity, VideoViewPlayActivity.class).putExtra("mp4Url", mediaUrl));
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
