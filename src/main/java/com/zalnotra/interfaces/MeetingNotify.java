package com.zalnotra.interfaces;

/**
 * Room and class events of the classroom engine (RoomClient). Every method has an empty default
 * body, so an implementer overrides only the events it handles.
 */
public interface MeetingNotify {
    default void onClassBegin() {
    }

    default void onClassDismiss() {
    }

    default void onOpenEyeProtection(boolean open) {
    }

    default void onWarning(int warning) {
    }

    default void onCameraDidOpenError() {
    }

    default void onEnterRoomFailed(int code, String message) {
    }

    /** This user was removed from the room; reason is one of RoomVariable's Kickout_ codes. */
    default void onKickOut(int reason, String userId) {
    }

    default void joinRoomComplete() {
    }

    default void onLeftRoomComplete() {
    }

    default void onRoomDestroy() {
    }
}
