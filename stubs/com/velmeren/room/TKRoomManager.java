// Stand-in for the classroom engine's room manager: holds the room that the engine stand-ins
// (RoomClient, TkLiveEngine) joined, its parameters and its users, and leaves it.
package com.velmeren.room;

import com.velmeren.room.entity.RoomUser;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.RoomVariable;

import java.util.HashMap;
import java.util.Map;

public class TKRoomManager {
    private static final TKRoomManager instance = new TKRoomManager();
    private final Map<String, RoomUser> users = new HashMap<>();
    private Map<String, Object> roomParams;
    private String roomKind;
    private RoomUser mySelf;

    public static TKRoomManager getInstance() {
        return instance;
    }

    /**
     * Enters a room: kind is "room" or "playback" (classroom engine), "live" or "liveplayback"
     * (live engine); params are the join parameters as the app gave them. The user joins under "userid" (or "me"), "nickname" and "userrole" (or -1).
     */
    public synchronized void enterRoom(String kind, Map<String, Object> params) {
        users.clear();
        roomKind = kind;
        roomParams = new HashMap<>(params);
        Object id = params.get("userid"), nickname = params.get("nickname"), role = params.get("userrole");
        mySelf = new RoomUser(id == null ? "me" : id.toString(), nickname == null ? "" : nickname.toString(),
                role == null ? -1 : Integer.parseInt(role.toString()));
        users.put(mySelf.getPeerId(), mySelf);
        Object serial = params.get("serial");
        RoomVariable.serial = serial == null ? null : serial.toString();
        RoomSession.isInRoom = true;
    }

    /** Splits a link's query ("serial=1&nickname=a") into parameters; pairs without a value are skipped. */
    public static Map<String, Object> parseQuery(String query) {
        Map<String, Object> params = new HashMap<>();
        for (String pair : query.substring(query.indexOf('?') + 1).split("&")) {
            String[] cells = pair.split("=", 2);
            if (cells.length > 1 && !cells[1].isEmpty()) {
                params.put(cells[0], cells[1]);
            }
        }
        return params;
    }

    public synchronized void leaveRoom() {
        users.clear();
        roomParams = null;
        roomKind = null;
        mySelf = null;
        RoomVariable.serial = null;
        RoomSession.isInRoom = false;
    }

    public synchronized RoomUser getUser(String peerId) {
        return peerId == null ? null : users.get(peerId);
    }

    public synchronized RoomUser getMySelf() {
        return mySelf;
    }

    public synchronized Map<String, Object> getRoomParams() {
        return roomParams;
    }

    public synchronized String getRoomKind() {
        return roomKind;
    }
}
