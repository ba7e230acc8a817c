// Stand-in for the classroom engine's user entity: a member of the room, as TKRoomManager holds it.
package com.velmeren.room.entity;

public class RoomUser {
    private final String peerId;
    private final String nickName;
    private final int role;

    public RoomUser(String peerId, String nickName, int role) {
        this.peerId = peerId;
        this.nickName = nickName;
        this.role = role;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getNickName() {
        return nickName;
    }

    public int getRole() {
        return role;
    }
}
