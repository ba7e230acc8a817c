// Stand-in for the classroom engine's shared room values: the serial of the room it is in and the
// kick-out reasons it reports through MeetingNotify.onKickOut.
package com.zalnotra.room;

public class RoomVariable {
    public static final int Kickout_ChairmanKickout = 0;
    public static final int Kickout_Repeat = 1;
    public static final int Kickout_ClassFinsh = 2;
    public static final int Kickout_ClassCancel = 3;

    /** Serial of the room the engine is in; null when in none. */
    public static String serial;
}
