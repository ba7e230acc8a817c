/*
 * Keeps one shared AudioManager, set through setAudioManager, and uses it to save and restore the
 * music and voice-call volumes. catchAudio stores the current volume of each stream under the keys
 * "stream_music" and "stream_voice_call". initAudio reads those keys back later, blends the two
 * saved levels into a pair of target volumes and applies them, then sets the ringer to normal.
 * Every volume and ringer change goes through the static safe helpers, which log a
 * SecurityException instead of letting it propagate. Both instance methods do nothing until
 * setAudioManager has been given a non-null manager.
 */
package com.zalnotra.utils;

import android.app.Activity;
import android.media.AudioManager;

import com.talmeno.utils.TKLog;
import com.zalnotra.tools.FunctionSetManage;

import java.lang.ref.WeakReference;

/**
 * 音频音量统一管理工具类
 * 收敛所有 setStreamVolume / setRingerMode 调用，捕获 SecurityException 防止崩溃
 */
public class AudioManagerUtils {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile AudioManagerUtils mInstance;
    private AudioManager audioManager;

    private AudioManagerUtils() {
        // Once the singleton exists, any further construction, for example through reflection,
        // throws instead of creating a second instance.
        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static AudioManagerUtils getInstance() {
        if (mInstance == null) {
            synchronized (AudioManagerUtils.class) {
                if (mInstance == null) {
                    mInstance = new AudioManagerUtils();
                }
            }
        }
        return mInstance;
    }

    public void setAudioManager(AudioManager audioManager) {
        this.audioManager = audioManager;
    }


    public void initAudio(WeakReference<Activity> activityWeak) {
        if (audioManager != null) {
            int maxVolumeMusic = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int maxVolumeVoiceCall = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

            // The factor from FunctionSetManage scales each stream's maximum, and the cast
            // truncates; these values are used both as the fallback for the saved reads below and
            // as the result when nothing was saved.
            int defaultVolumeMusic = (int) (maxVolumeMusic * FunctionSetManage.getInstance().getMaxVolume());
            int defaultVolumeVoiceCall = (int) (maxVolumeVoiceCall * FunctionSetManage.getInstance().getMaxVolume());

            int cacheVolumeVoiceCall = SharePreferencesHelper.getInt(activityWeak.get(), "stream_voice_call", defaultVolumeVoiceCall);
            int cacheVolumeMusic = SharePreferencesHelper.getInt(activityWeak.get(), "stream_music", defaultVolumeMusic);

            // The blending below runs only when at least one saved value differs from its computed
            // default; otherwise the defaults are applied as they are.
            if (cacheVolumeMusic != defaultVolumeMusic || cacheVolumeVoiceCall != defaultVolumeVoiceCall) {
                TKLog.uploadLog("setStreamVolume:cacheVolumeMusic:"
                        + cacheVolumeMusic + "  cacheVolumeVoiceCall:" + cacheVolumeVoiceCall);

                TKLog.uploadLog("setStreamVolume:maxVolumeMusic:"
                        + maxVolumeMusic + "  maxVolumeVoiceCall:" + maxVolumeVoiceCall);

                // With maxima 15 and 5, saved values 3 and 1 give mp = 0.2 and sp = 0.2; both are
                // under half, so the targets become 7 and 2.
                float mp = (float) cacheVolumeMusic / maxVolumeMusic;//mp:0到1.0
                float sp = (float) cacheVolumeVoiceCall / maxVolumeVoiceCall;//sp:0到1.0

                //双方都低于50%时统一使用50%
                if (mp < 0.5 && sp < 0.5) {
                    defaultVolumeMusic = (int) (0.5 * maxVolumeMusic);
                    defaultVolumeVoiceCall = (int) (0.5 * maxVolumeVoiceCall);
                } else if (mp < 0.5 || sp < 0.5) {//只有一方小于50%都用最大值
                    defaultVolumeMusic = (int) (maxVolumeMusic * Math.max(mp, sp));
                    defaultVolumeVoiceCall = (int) (maxVolumeVoiceCall * Math.max(mp, sp));
                } else if (Math.abs(mp - sp) > 0.2) {//双方都在50%及以上且相差大于0.2，都用最大值
                    defaultVolumeMusic = (int) (maxVolumeMusic * Math.max(mp, sp));
                    defaultVolumeVoiceCall = (int) (maxVolumeVoiceCall * Math.max(mp, sp));
                } else {
                    defaultVolumeVoiceCall = cacheVolumeVoiceCall;
                    defaultVolumeMusic = cacheVolumeMusic;
                }

            }

            TKLog.uploadLog("setStreamVolume:defaultVolumeMusic:"
                    + defaultVolumeMusic + "  defaultVolumeVoiceCall:" + defaultVolumeVoiceCall);

            // Voice call is set before music, and the ringer mode is set last; flags 0 means no
            // volume UI and no sound is requested.
            safeSetStreamVolume(audioManager, AudioManager.STREAM_VOICE_CALL, defaultVolumeVoiceCall, 0);
            safeSetStreamVolume(audioManager, AudioManager.STREAM_MUSIC, defaultVolumeMusic, 0);
            safeSetRingerMode(audioManager, AudioManager.RINGER_MODE_NORMAL);
        }
    }


     public void catchAudio(WeakReference<Activity> activityWeak){
        if (audioManager != null) {
            // Reads the live volume of each stream at the time of the call, so calling this before
            // a later initAudio lets that call restore these levels.
            SharePreferencesHelper.putInt(activityWeak.get(),
                    "stream_music", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            SharePreferencesHelper.putInt(activityWeak.get(),
                    "stream_voice_call", audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        }
    }




    /**
     * 安全设置音量（捕获 SecurityException）
     */
    public static void safeSetStreamVolume(AudioManager am, int streamType, int index, int flags) {
        if (am == null) return;
        try {
            // Only a SecurityException is caught; the rejected change is logged with its stream
            // type and the method returns normally.
            am.setStreamVolume(streamType, index, flags);
        } catch (SecurityException e) {
            TKLog.uploadLog("safeSetStreamVolume: streamType=" + streamType + ", " + e.getMessage());
        }
    }

    /**
     * 安全设置铃声模式
     */
    public static void safeSetRingerMode(AudioManager am, int ringerMode) {
        if (am == null) return;
        try {
            am.setRingerMode(ringerMode);
        } catch (SecurityException e) {
            TKLog.uploadLog("safeSetRingerMode: " + e.getMessage());
        }
    }

    /**
     * 安全调整音量
     */
    public static void safeAdjustStreamVolume(AudioManager am, int streamType, int direction, int flags) {
        if (am == null) return;
        try {
            // If the system rejects the adjustment, the fallback reads the current and maximum
            // index and sets the volume directly.
            am.adjustStreamVolume(streamType, direction, flags);
        } catch (SecurityException e) {
            TKLog.uploadLog("safeAdjustStreamVolume: " + e.getMessage());
            // Fallback: 按调整方向手动加减一级音量后直接设置
            int cur = am.getStreamVolume(streamType);
            int max = am.getStreamMaxVolume(streamType);
            int next = cur;
            // cur 7 with max 15 and ADJUST_RAISE gives 8, while cur 15 stays at 15; any other
            // direction, such as mute, leaves next equal to cur.
            if (direction == AudioManager.ADJUST_RAISE) next = Math.min(cur + 1, max);
            if (direction == AudioManager.ADJUST_LOWER) next = Math.max(cur - 1, 0);
            // No set call is made when the index would not change, which covers the clamped ends
            // and any direction other than raise or lower.
            if (next != cur) safeSetStreamVolume(am, streamType, next, flags);
        }
    }
}
