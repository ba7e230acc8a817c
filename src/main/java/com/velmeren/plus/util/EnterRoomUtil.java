/*
 * Turns JSON strings handed over from JavaScript into class or playback launches. jsEnterRoom
 * copies the room fields into a parameter map and passes it to RoomClient.joinRoom.
 * jsPlayBackVideo either opens VideoViewPlayActivity for an mp4 record, or, for a record path
 * starting with the app scheme, passes that path's query string to RoomClient's playback or room
 * join.
 */
package com.velmeren.plus.util;

import android.app.Activity;
import android.content.Intent;

import com.zalnotra.room.RoomClient;
import com.zalnotra.ui.activity.VideoViewPlayActivity;
import com.velmeren.plus.ui.bean.PlayBackVideoBean;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;

public class EnterRoomUtil {
    /**
     * Shared static state: every jsEnterRoom call replaces it with a fresh map, so it holds only
     * the latest request's parameters.
     */
    private static Map<String, Object> map;

    // js传入的进入课堂
    public static void jsEnterRoom(Activity context, String roomInfo) {
        EnterRoomBean enterRoomBean = new Gson().fromJson(roomInfo, EnterRoomBean.class);
        map = new HashMap<>();
        // Each string field is added only when non-empty, so an empty value leaves its key out of
        // the map instead of sending "".
        if (!enterRoomBean.getUrlParam().getHost().isEmpty()) {
            map.put("host", enterRoomBean.getUrlParam().getHost());
        }
        // The port and clientType entries are fixed and always present, whatever the input holds.
        map.put("port", 443);
        if (!enterRoomBean.getUrlParam().getSerial().isEmpty()) {
            map.put("serial", enterRoomBean.getUrlParam().getSerial());
        }
        if (!enterRoomBean.getUrlParam().getNickname().isEmpty()) {
            map.put("nickname", enterRoomBean.getUrlParam().getNickname());
        }
        map.put("clientType", "2");
        if (!enterRoomBean.getUrlParam().getServer().isEmpty()) {
            map.put("server", enterRoomBean.getUrlParam().getServer());
        }
        if (!enterRoomBean.getUrlParam().getUserrole().isEmpty()) {
            map.put("userrole", enterRoomBean.getUrlParam().getUserrole());
        }
        if (!enterRoomBean.getUrlParam().getUserid().isEmpty()) {
            map.put("userid", enterRoomBean.getUrlParam().getUserid());
        }
        if (!enterRoomBean.getUrlParam().getPassword().isEmpty()) {
            map.put("password", enterRoomBean.getUrlParam().getPassword());
        }

        RoomClient.getInstance().joinRoom(context, map);
    }

    // js传入的进入回放
    public static void jsPlayBackVideo(Activity context, String playbackInfo) {
        PlayBackVideoBean playBackVideoBean = new Gson().fromJson(playbackInfo, PlayBackVideoBean.class);
        // Only an md_type of exactly "mp4" plays directly. Any other type goes to the room-scheme
        // handling below.
        if (!playBackVideoBean.getMd_type().isEmpty() && playBackVideoBean.getMd_type().equals("mp4")) {
            Intent intent = new Intent(context, VideoViewPlayActivity.class);
            intent.putExtra("mp4Url", playBackVideoBean.getRecordpath());
            context.startActivity(intent);
        } else {
            String urlStr = playBackVideoBean.getRecordpath();
            // A record path without the app scheme prefix falls through, and nothing is launched.
            if (urlStr.startsWith(TKExtManage.getInstance().getAppScheme(context))) {
                int index = urlStr.indexOf("?");
                String arg = urlStr.substring(index + 1);
                String[] args = arg.split("&");
                Map<String, Object> params = new HashMap<>();
                for (String val : args) {
                    String[] cells = val.split("=");
                    // A pair with no value, such as "k" or "k=", is skipped. A value that itself
                    // contains "=" keeps only its part before the second "=".
                    if (cells.length > 1)
                        params.put(cells[0], cells[1]);
                }

                if (params.containsKey("host")) {
                    String servername = (String) params.get("host");
                    // servername is the host up to its first dot, so "a.b.com" gives "a".
                    params.put("servername", servername.substring(0, servername.indexOf(".")));
                }
                // Whether a path key is present decides between the playback join and the ordinary
                // room join. Both calls receive the raw query string arg.
                if (params.containsKey("path")) {
                    params.put("path", params.get("path"));
                    RoomClient.getInstance().joinPlayBackRoom(context, arg);
                } else {
                    params.put("port", 443);
                    RoomClient.getInstance().joinRoom(context, arg);
                }
            }
        }
    }


}
