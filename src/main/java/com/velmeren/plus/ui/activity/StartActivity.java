/*
 * Launch entry point that routes the incoming intent and then finishes or hands off. A data URL
 * with the app's scheme is saved in Config.uriUrl. If a room session is active, the session is
 * either kept, when the serial matches, or left; otherwise the URL is forwarded to
 * TkJoinRoomActivity. Without such a URL, the no-history flag or a launcher relaunch into a
 * running task just finishes this screen, and every other launch opens TkJoinRoomActivity.
 */
package com.velmeren.plus.ui.activity;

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
import com.velmeren.plus.util.TKExtManage;
import com.velmeren.room.TKRoomManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 模式启动页，处理URL业务
 */
public class StartActivity extends Activity {
    public static final String TAG = StartActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_start);
        Intent intent = getIntent();

        // A null intent or an intent without data skips the URL branch.
        Uri data = intent != null ? intent.getData() : null;
        if (data != null && data.toString().startsWith(TKExtManage.getInstance().getAppScheme(this))) {
            data = intent.getData();
            Config.uriUrl = data.toString();
            Map<String, Object> map = getH5Params(Config.uriUrl);
            // A URL with no query parameters leaves the current room untouched and only finishes
            // this screen.
            if (RoomSession.isInRoom) {
                if (map.size() > 0) {
                    // Only a matching serial keeps the room manager. A missing or different serial
                    // logs the leave and exits the current room.
                    if (map.get("serial") != null &&
                            map.get("serial").equals(RoomVariable.serial)) {
                        Config.isFreedTKRoomManager = false;//不释放
                    } else {
                        Config.isFreedTKRoomManager = true;//释放
                        TKLog.uploadLogWithLeaveRoom("type=tk_leave_room_error&message=StartActivity.onCreate"); //退出房间日志
                        TKRoomManager.getInstance().leaveRoom();
                    }
                }
                finish();
            } else {
                // When DeviceTestingActivity was the last activity stopped, the URL is dropped and
                // nothing is opened.
                if (Config.onStopActivityName.equals("DeviceTestingActivity")) {
                    finish();
                    return;
                }
                Config.uriUrl = data.toString();

                Map<String, Object> params = new HashMap<>();
                params.put("uriUrl", data.toString());
                IntentUtil.getInstance().intentMainToMoudle(this, TkJoinRoomActivity.class, 0, params, true);
            }
        } else if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
            finish();
        } else if (!isTaskRoot()) {
            String action = intent.getAction();
            Log.d(TAG, "onCreate: action_" + action);
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
            } else {
                IntentUtil.getInstance().intentMainToMoudle(this, TkJoinRoomActivity.class, 0, null, true);
            }
        } else {
            IntentUtil.getInstance().intentMainToMoudle(this, TkJoinRoomActivity.class, 0, null, true);
        }

    }

    /**
     * @param url url
     * @return 返回map
     */
    private Map<String, Object> getH5Params(String url) {
        // Splits the decoded URL's query (the part after "?") on "&" and then "=", keeping only
        // the text up to the second "=". For example, "a=1&b=2=3" gives a→1 and b→2. Pieces
        // without "=" are skipped, and later duplicate keys overwrite earlier ones.
        Map<String, Object> map = new HashMap<>();
        String urls = Uri.decode(url);
        urls = urls.substring(urls.indexOf("?") + 1);
        String[] parms = urls.split("&");
        for (int i = 0; i < parms.length; i++) {
            String[] p = parms[i].split("=");
            if (p.length > 1) {
                map.put(p[0], p[1]);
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
