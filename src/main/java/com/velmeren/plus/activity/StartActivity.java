/*
 * Decides on each launch whether to forward the user, leave the current room, or just close. A
 * deep link's full text is stored in Config.uriUrl and parsed into query pairs by getH5Params.
 * While RoomSession.isInRoom is true the activity finishes. Before that, it leaves the room
 * through TKRoomManager if the link's parameters carry a serial that differs from
 * RoomVariable.serial. Outside a room, the link goes to TkJoinRoomActivity under the uriUrl key,
 * unless Config.onStopActivityName is DeviceTestingActivity. Plain launches either finish early or
 * open TkJoinRoomActivity with no extras.
 */
package com.velmeren.plus.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.talmeno.Config;
import com.talmeno.utils.IntentUtil;
import com.talmeno.utils.TKLog;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.RoomVariable;
import com.velmeren.plus.R;
import com.velmeren.plus.ui.activity.TkJoinRoomActivity;
import com.velmeren.plus.util.TKExtManage;
import com.velmeren.room.TKRoomManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry activity. Links that start with the app scheme are handled as deep links; every other
 * launch is routed to TkJoinRoomActivity.
 */
public class StartActivity extends Activity {
    public static final String TAG = StartActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        Intent intent = getIntent();
        // The scheme check is a plain string prefix compare on the whole URI text.
        if (intent != null && intent.getData() != null && intent.getData().toString().startsWith(TKExtManage.getInstance().getAppScheme(this))) {
            Uri uri = intent.getData();
            Config.uriUrl = uri.toString();
            Map<String, Object> intentH5Params = getH5Params(Config.uriUrl);
            if (RoomSession.isInRoom) {
                // An empty map, for example a link with no key=value pairs, leaves the room and
                // Config.isFreedTKRoomManager untouched. The activity still finishes.
                if (intentH5Params.size() > 0) {
                    // A missing serial counts as a different room, so the current room is left.
                    // Config.isFreedTKRoomManager records which of the two cases happened.
                    if (!(intentH5Params.get("serial") != null && intentH5Params.get("serial").equals(RoomVariable.serial))) {
                        Config.isFreedTKRoomManager = true;
                        TKLog.uploadLogWithLeaveRoom("type=tk_leave_room_error&message=StartActivity.onCreate");
                        TKRoomManager.getInstance().leaveRoom();
                    } else {
                        Config.isFreedTKRoomManager = false;
                    }
                }
                finish();
            } else {
                if (Config.onStopActivityName.equals("DeviceTestingActivity")) {
                    finish();
                } else {
                    Config.uriUrl = uri.toString();
                    Map<String, Object> map = new HashMap<>();
                    map.put("uriUrl", uri.toString());
                    IntentUtil.getInstance().intentMainToMoudle(this, TkJoinRoomActivity.class, 0, map, true);
                }
            }

        } else {
            // A launch carrying FLAG_ACTIVITY_NO_HISTORY closes at once without forwarding.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
                finish();
                return;
            }
            // A non-root instance started with ACTION_MAIN and CATEGORY_LAUNCHER joins a task that
            // already exists. Finishing here returns the user to that task's current screen
            // instead of starting the flow again.
            if (!isTaskRoot()) {
                String action = intent.getAction();
                Log.d(TAG, "onCreate: action_" + action);
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    if (action != null && action.equals(Intent.ACTION_MAIN)) {
                        finish();
                        return;
                    }
                }
            }
            IntentUtil.getInstance().intentMainToMoudle(this, TkJoinRoomActivity.class, 0, null, true);
        }
    }

    /***
     * 解析H5传过来的参数
     */
    private Map<String,Object> getH5Params(String uri) {
        Map<String, Object> map = new HashMap<String, Object>();
        String decoded = Uri.decode(uri);
        // Without a "?", indexOf returns -1, so substring(0) keeps the whole string. Decoding
        // happens before splitting, so an encoded & or = inside a value also splits it.
        decoded = decoded.substring(decoded.indexOf("?") + 1);
        String[] strX = decoded.split("&");
        for (int i = 0; i < strX.length; i++) {
            // A pair needs a value: "a=1" gives a→"1", while "a" and "a=" are dropped, and "a=1=2"
            // keeps only "1". A repeated key keeps its last value, and every value is stored as a
            // String.
            String[] param = strX[i].split("=");
            if (param.length > 1) {
                String key = param[0];
                String value = param[1];
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * These lifecycle overrides only call super.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
