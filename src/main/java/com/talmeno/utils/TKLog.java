package com.talmeno.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * App log. {@link #i} only writes to logcat. The upload methods also write to logcat and keep the
 * line in an in-memory queue, in call order, for a later upload to send. The queue is safe to
 * fill from any thread (network callbacks log from OkHttp's threads).
 */
public class TKLog {

    private static final String TAG = "TKLog";

    private static final Queue<String> uploadQueue = new ConcurrentLinkedQueue<>();

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Logs the line and queues it for upload.
     */
    public static void uploadLog(String msg) {
        Log.i(TAG, msg);
        uploadQueue.add(msg);
    }

    /**
     * Logs and queues a line recorded when the room is left, e.g.
     * "type=tk_leave_room_error&message=StartActivity.onCreate".
     */
    public static void uploadLogWithLeaveRoom(String msg) {
        Log.i(TAG, "leaveRoom: " + msg);
        uploadQueue.add(msg);
    }

    /**
     * The lines waiting for upload, oldest first. The returned list is a copy.
     */
    public static List<String> getUploadLogs() {
        return new ArrayList<>(uploadQueue);
    }
}
