// Stand-in for the classroom engine's session: whether a room is entered, and the room's teacher.
package com.zalnotra.room;

import com.velmeren.room.entity.RoomUser;

public class RoomSession {
    private static final RoomSession instance = new RoomSession();
    public static boolean isInRoom;
    private RoomUser teacher;

    public static RoomSession getInstance() {
        return instance;
    }

    public void setTeacherNew(RoomUser teacher) {
        this.teacher = teacher;
    }
}
