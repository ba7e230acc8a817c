/*
 * Callback contract for room and class lifecycle events; every method has an empty default body,
 * so an implementer overrides only the events it handles. The two constants are the codes passed
 * to onJoinBlocked.
 */
package com.rennelix.interfaces;

public interface MeetingNotify {
    int JOIN_BLOCKED_DEBOUNCE   = 1;
    int JOIN_BLOCKED_IN_PROGRESS = 2;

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
    default void onEnterRoomFailed(int err, String msg) {
    }

    /**
     * 加入房间的请求被拦截。
     *
     * @param code   {@link #JOIN_BLOCKED_DEBOUNCE} 或 {@link #JOIN_BLOCKED_IN_PROGRESS}
     * @param reason 拦截原因
     */
    default void onJoinBlocked(int code, String reason) {
    }

    /**
     * 本端被踢出房间。
     */
    default void onKickOut(int reason, String message) {
    }

    default void joinRoomComplete() {
    }

    default void onLeftRoomComplete() {
    }
}
