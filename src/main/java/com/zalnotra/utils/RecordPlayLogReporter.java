/*
 * Measures how long a recorded session actually plays and reports each continuous segment to the
 * addRecordPlayLog endpoint. The caller stores the title, serial and user id once with
 * cacheReportData and supplies the playback base with setPlaybackBase or with the first pause or
 * stop. Wall-clock play time builds up between startTracking or resumeTracking and pauseAndReport
 * or stopAndReport. Each report converts the segment's server-second positions into offsets from
 * the base. A pause reports the segment and starts the next one where it stopped, a seek resumes
 * with a new start position, and a stop reports the last segment and clears all timing state.
 */
package com.zalnotra.utils;

import android.text.TextUtils;

import com.talmeno.http.HttpHelp;
import com.talmeno.thirdpartysource.http.RequestParams;
import com.talmeno.utils.TKLog;
import com.zalnotra.room.RoomClient;

import java.util.concurrent.TimeUnit;

/**
 * 录播播放日志上报工具
 * <p>
 * 调用 addRecordPlayLog 接口上报播放信息
 */
public class RecordPlayLogReporter {

    private static final String TAG = "RecordPlayLogReporter";

    /**
     * 当前段累计的播放时长(毫秒)
     */
    private long accumulatedPlayTime;
    /**
     * 上一次开始计时的时间戳(毫秒)
     */
    private long sessionStartTime;
    /**
     * 是否正在计时
     */
    private boolean isTracking;
    /**
     * 当前连续播放段的起始服务器时间戳(秒)，seek 时更新
     */
    private long segmentStartPos;
    /**
     * 回放基准秒数，用于计算 startTime/stopTime
     */
    private long playbackBaseSec;

    // 缓存的上报所需字段
    private String cachedRecordTitle;
    /**
     * Like the title, these keep the first non-null value passed to cacheReportData, and reset
     * leaves them alone, so they survive stopAndReport.
     */
    private String cachedSerial;
    private String cachedUserId;

    /**
     * 开始新的播放会话，重置累计播放时长
     */
    public void startTracking() {
        // The guard keeps a second call from zeroing time already counted in the running segment.
        if (isTracking) {
            // 已在追踪中，不重复启动
            return;
        }
        sessionStartTime = System.currentTimeMillis();
        accumulatedPlayTime = 0;
        isTracking = true;
    }

    /**
     * 设置回放基准秒数，用于将服务器时间戳转换为相对时间（仅首次设置生效）
     *
     * @param startPos 回放起始秒数
     */
    public void setPlaybackBase(long startPos) {
        // Zero means unset, so a base of 0 can still be replaced later by this method or by the
        // startPos argument of pause or stop.
        if (this.playbackBaseSec == 0) {
            this.playbackBaseSec = startPos;
        }
    }

    /**
     * 缓存上报所需的固定字段（仅首次设置生效）
     *
     * @param title  录播标题
     * @param serial 房间序列号
     * @param uid    用户ID
     */
    public void cacheReportData(String title, String serial, String uid) {
        // Each field is filled on its own, so a null argument leaves that field open for a later
        // call, while an empty string is kept and blocks later values.
        if (cachedRecordTitle == null) {
            cachedRecordTitle = title;
        }
        if (cachedSerial == null) {
            cachedSerial = serial;
        }
        if (cachedUserId == null) {
            cachedUserId = uid;
        }
    }

    /**
     * 暂停当前段并立即上报
     *
     * @param currentPos 当前服务器时间戳(秒)
     * @param startPos   回放基准秒数（尚未设置时使用）
     */
    public void pauseAndReport(long currentPos, long startPos, long endPos) {
        if (this.playbackBaseSec == 0) {
            this.playbackBaseSec = startPos;
        }
        // Elapsed wall time is added only while tracking; a second pause in a row adds nothing,
        // reports 0 seconds and is therefore skipped by report.
        if (isTracking) {
            long elapsed = System.currentTimeMillis() - sessionStartTime;
            accumulatedPlayTime += elapsed;
            isTracking = false;
        }
        // 上报当前累计的 playTime
        report(currentPos, endPos);
        // 重置累计播放时长，准备下一段
        accumulatedPlayTime = 0;
        // 更新下一段的起始时间戳
        this.segmentStartPos = currentPos;
    }

    /**
     * 恢复播放追踪
     */
    public void resumeTracking() {
        // Unlike startTracking it has no guard and does not clear accumulatedPlayTime; it only
        // restarts the clock.
        sessionStartTime = System.currentTimeMillis();
        isTracking = true;
    }

    /**
     * 恢复播放追踪，同时设置新的连续播放段起始时间戳(seek 时调用)
     *
     * @param resumePos 新播放位置的服务器时间戳(秒)
     */
    public void resumeTracking(long resumePos) {
        // The segment start is set before the clock restarts, so the next report measures from the
        // seek target rather than the old pause point.
        this.segmentStartPos = resumePos;
        resumeTracking();
    }

    /**
     * 播放完成或销毁时调用，计算最终累计时长并上报
     *
     * @param currentPos 当前服务器时间戳(秒)
     * @param startPos   播放开始位置(秒)
     */
    public void stopAndReport(long currentPos, long startPos, long endPos) {
        if (this.playbackBaseSec == 0) {
            this.playbackBaseSec = startPos;
        }
        if (isTracking) {
            long elapsed = System.currentTimeMillis() - sessionStartTime;
            accumulatedPlayTime += elapsed;
            isTracking = false;
        }
        // The report is sent before reset because reset clears the base and the segment start that
        // report needs; the cached ids are not cleared.
        report(currentPos, endPos);
        reset();
    }

    /**
     * 重置计时与位置状态
     */
    public void reset() {
        sessionStartTime = 0;
        accumulatedPlayTime = 0;
        isTracking = false;
        segmentStartPos = 0;
        playbackBaseSec = 0;
    }

    // ==================== 内部方法 ====================

    private void report(long currentPos, long endPos) {
        // Debug: 打印缓存和累计数据
        String userId = cachedUserId;
        String recordTitle = cachedRecordTitle;
        String serial = cachedSerial;
        // Truncates toward zero: 1999 ms reports 1 second, and 999 ms becomes 0, which the check
        // below skips.
        long realPlayTimeSec = TimeUnit.MILLISECONDS.toSeconds(accumulatedPlayTime);
        TKLog.d(TAG, "report check: userId=" + userId
                + " recordTitle=" + recordTitle
                + " serial=" + serial
                + " realPlayTime=" + realPlayTimeSec
                + " accumulatedPlayTime=" + accumulatedPlayTime
                + " isTracking=" + isTracking);

        // 必须字段不为空才上报
        if (TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(recordTitle)
                || TextUtils.isEmpty(serial)) {
            TKLog.d(TAG, "skip report: userId/recordTitle/serial empty or realPlayTime<=0");
            return;
        }

        // realPlayTime <= 0 不上报
        if (realPlayTimeSec <= 0) {
            TKLog.d(TAG, "skip report: userId/recordTitle/serial empty or realPlayTime<=0");
            return;
        }

        // 计算相对时间(基于回放起始位置)
        long relativeStart = (segmentStartPos > 0) ? segmentStartPos - playbackBaseSec : 0;
        long relativeStop = currentPos - playbackBaseSec;
        long relativePlayTime = relativeStop - relativeStart;

        try {
            // 毫秒级时间戳用于接口 ts 参数及签名
            long ts = System.currentTimeMillis();

            RequestParams params = new RequestParams();
            // playDevice 固定为 2
            params.put("startTime", String.valueOf(relativeStart));
            params.put("stopTime", String.valueOf(relativeStop));
            params.put("playTime", String.valueOf(relativePlayTime));
            params.put("realPlayTime", String.valueOf(realPlayTimeSec));
            params.put("playDevice", "2");
            params.put("userId", cachedUserId);
            params.put("recordTitle", cachedRecordTitle);
            params.put("serial", cachedSerial);
            // recordType is the only value put as an int; all the others are passed as strings.
            params.put("recordType", 0);
            // The same millisecond value is also passed to postSign, so the ts parameter and the
            // signature use one timestamp.
            params.put("ts", String.valueOf(ts));

            // 拼接完整接口地址
            String url = "https://" + RoomClient.webServer + "/client/ui/v1/addRecordPlayLog";

            TKLog.d(TAG, "addRecordPlayLog send: startTime=" + relativeStart
                    + " stopTime=" + relativeStop
                    + " playTime=" + relativePlayTime
                    + " realPlayTime=" + realPlayTimeSec);
            // 通过 HttpHelp 签名后提交
            HttpHelp.getInstance().postSign(url, serial, userId, ts, params, null);
        } catch (Exception e) {
            // Any exception while building or sending the request is logged and swallowed, and
            // callers still go on to clear or advance their state.
            TKLog.d(TAG, "report error: " + e.getMessage());
        }
    }
}
