package com.talmeno;

/**
 * Process-wide state shared between the start screen, the join screen and the room screens.
 */
public class Config {

    /**
     * The deep link that started the app. StartActivity stores it, TkJoinRoomActivity joins the
     * room it names, and while it is set errors are shown as toasts instead of popups.
     */
    public static String uriUrl = "";

    /**
     * Whether the room manager is to be freed when the current room is left: true when a deep
     * link for another room arrived while in a room, false when it named the current room.
     */
    public static boolean isFreedTKRoomManager = false;

    /**
     * Simple class name of the activity that was stopped last (e.g. "DeviceTestingActivity").
     * Never null.
     */
    public static String onStopActivityName = "";
}
