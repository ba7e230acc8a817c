/*
 * Builds and sends user-property updates that set the publish (stage) state of a room user,
 * tracking the main and vice cameras under separate "publishstate:<camera>" keys, and reads that
 * state back for video items. pushNewState either takes the main-only path or writes the general,
 * main and vice keys together, with the vice value remapped from the main one. A change that
 * returns 0 triggers a local on-stage count check, and the full path also updates MaxVideoUtil's
 * pending marks. Video peer ids take the form "user:camera" and are split or compared on the user
 * part. One shared instance is created lazily through getInstance.
 */
package com.zalnotra.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.room.RoomSession;
import com.zalnotra.ui.activity.BaseClassRoomActivity;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.HashMap;

public class DoubleShotUtils {
    /**
     * volatile makes the double-checked locking in getInstance see a fully built instance once
     * another thread has assigned it.
     */
    private volatile static DoubleShotUtils mInstance;
    public static DoubleShotUtils getInstance() {
        if (mInstance == null) {
            synchronized (DoubleShotUtils.class) {
                if (mInstance == null) {
                    mInstance = new DoubleShotUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * peerId is the recipient passed to changeUserProperty. When MaxVideoUtil reports that only
     * the main camera is shown, it is replaced by the to-all target.
     */
    public void pushNewState(RoomUser user, final String peerId, int publishstate) {
        if (MaxVideoUtil.isOnlyShowMainCamer(user)) {
            DoubleShotUtils.getInstance().pushNewStateMain(user, RoomPubMsgToIdUtil.getInstance().getToAll(), publishstate);
        } else {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("publishstate", publishstate);

            // Nothing is sent without a user, and nothing is sent when the user has no property
            // map.
            if (user == null) {
                return;
            }

            if (user.getProperties() != null) {
                if (!TextUtils.isEmpty(user.getTkMainCamera())) {
                    properties.put("publishstate:" + user.getTkMainCamera(), publishstate);
                }
                // 主摄像头的 1、3 对应副摄像头的 4、2
                if (!TextUtils.isEmpty((CharSequence) user.getProperties().get("tk_vicecamera"))) {
                    // For example, publishstate 1 with vice camera "c2" sends publishstate 1, the
                    // main key 1 and "publishstate:c2" 4. A value of 0 passes through unchanged to
                    // every key.
                    if (publishstate == 1) {
                        properties.put("publishstate:" + user.getProperties().get("tk_vicecamera"), 4);
                    } else if (publishstate == 3) {
                        properties.put("publishstate:" + user.getProperties().get("tk_vicecamera"), 2);
                    } else {
                        properties.put("publishstate:" + user.getProperties().get("tk_vicecamera"), publishstate);
                    }
                }
                // A return of 0 is treated as success, and the local follow-ups run only in that
                // case.
                int result = TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), peerId,
                        properties);
                if (result == 0) {
                    notifySelfOnStageCount(user, publishstate);
                    // Only this full path records the change with MaxVideoUtil. pushNewStateMain
                    // does not.
                    MaxVideoUtil.markAssistantStagePending(user, publishstate);
                }
            }
        }
    }


    /**
     * Writes only the general and main-camera keys and leaves any vice-camera key untouched.
     */
    public void pushNewStateMain(RoomUser user, String peerId, int publishstate) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("publishstate", publishstate);
        if (!TextUtils.isEmpty(user.getTkMainCamera())) {
            properties.put("publishstate:" + user.getTkMainCamera(), publishstate);
        }
        int result = TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), peerId, properties);
        if (result == 0) {
            notifySelfOnStageCount(user, publishstate);
        }
    }

    /**
     * Writes only the vice-camera key, using the same 1→4 and 3→2 remap. The map is sent even if
     * it is empty, and the result is neither checked nor followed by a local notification.
     */
    public void pushNewStateVice(RoomUser user, String peerId, int publishstate) {
        HashMap<String, Object> pMap = new HashMap<>() ;
        if (user.getProperties().containsKey("tk_vicecamera") && !TextUtils.isEmpty((CharSequence) user.getProperties().get("tk_vicecamera"))) {
            if (publishstate == 1) {
                pMap.put("publishstate:" + user.getProperties().get("tk_vicecamera"), 4);
            } else if (publishstate == 3) {
                pMap.put("publishstate:" + user.getProperties().get("tk_vicecamera"), 2);
            } else {
                pMap.put("publishstate:" + user.getProperties().get("tk_vicecamera"), publishstate);
            }
        }
        TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), peerId, pMap);
    }

    /**
     * Splits at the first ":". For "u1:cam" it returns "u1" or "cam". For "u1" it returns "u1", or
     * null when the camera part is asked for.
     */
    public String getUserId(VideoItemToMany videoItemToMany, boolean isUserId) {
        String userId, cameraId;
        if (videoItemToMany.peerid.contains(":")) {
            userId = videoItemToMany.peerid.substring(0, videoItemToMany.peerid.indexOf(":"));
            cameraId = videoItemToMany.peerid.substring(videoItemToMany.peerid.indexOf(":") + 1, videoItemToMany.peerid.length());
        } else {
            userId = videoItemToMany.peerid;
            cameraId = null;
        }

        if (isUserId) {
            return userId;
        } else {
            return cameraId;
        }

    }

    /**
     * 比较两个 peerid，不相同时再比较 ":" 之前的用户部分
     * */
    public static boolean matchVideoPeerId(String original, String compartor) {
        // An empty id on either side never matches, not even another empty id.
        if (TextUtils.isEmpty(original) || TextUtils.isEmpty(compartor)) {
            return false;
        }
        if (TextUtils.equals(original, compartor)) {
            return true;
        }
        //做尝试性兼容
        String realOld = original.contains(":") ? original.substring(0, original.indexOf(":")) : original ;
        // Both ids are cut at their first ":", so "u1:camA" matches "u1:camB" and "u1" matches
        // "u1:camA".
        String realNew = compartor.contains(":") ? compartor.substring(0, compartor.indexOf(":")) : compartor ;
        return TextUtils.equals(realOld,realNew) ;
    }

    /* 下台
    视频流下台时，候选值为0，学生同时关闭画笔权限和鼠标权限*/
    public void pushDownStageWithPermissions(RoomUser user, String peerId) {
        if (user == null || user.getProperties() == null) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        // Taking a user down zeroes the general key and both camera keys in a single property
        // change.
        properties.put("publishstate", 0);
        if (!TextUtils.isEmpty(user.getTkMainCamera())) {
            properties.put("publishstate:" + user.getTkMainCamera(), 0);
        }
        if (!TextUtils.isEmpty((CharSequence) user.getProperties().get("tk_vicecamera"))) {
            properties.put("publishstate:" + user.getProperties().get("tk_vicecamera"), 0);
        }
        // 只处理角色为 2 的用户
        if (user.getRole() == 2) {
            // Each permission is queued as false only when it is missing or not already false, so
            // values that are already false are not sent again.
            Object candraw = user.getProperties().get("candraw");
            if (!user.getProperties().containsKey("candraw") || !candraw.equals(false)) {
                properties.put("candraw", false);
            }
            Object useMouse = user.getProperties().get("useMouse");
            if (!user.getProperties().containsKey("useMouse") || !useMouse.equals(false)) {
                properties.put("useMouse", false);
            }
        }
        int result = TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), peerId,
                properties);
        if (result == 0) {
            notifySelfOnStageCount(user, 0);
            // On success the pending stage mark set by pushNewState is cleared.
            MaxVideoUtil.clearAssistantStagePending(user);
        }
    }

    /**
     * Skipped during playback. It only reaches the current activity when the user is the local one
     * and that activity is a BaseClassRoomActivity.
     */
    private void notifySelfOnStageCount(RoomUser user, int publishstate) {
        if (RoomSession.isPlayBack || user == null) {
            return;
        }
        if (TKUserUtil.isMyself(user.getPeerId())) {
            Activity act = ActivityManagerUtil.getInstance().getCurrentActivity();
            if (act instanceof BaseClassRoomActivity) {
                ((BaseClassRoomActivity) act).checkSelfOnStageCount(publishstate);
            }
        }
    }

    /**
     * Returns 0 when a "user:camera" id matches neither of the user's camera ids.
     */
    public int getItemPublishState(VideoItemToMany videoItemToMany, RoomUser user) {
        int publishstate = 0;
        if (videoItemToMany.peerid.contains(":")) {
            if (!TextUtils.isEmpty(user.getTkMainCamera())
                    && TextUtils.equals(videoItemToMany.peerid, user.getPeerId() + ":" + user.getTkMainCamera())) {//主摄像头
                publishstate = user.getPublishState(user.getTkMainCamera());
            }
            // If the main and vice camera ids are equal, this later check wins and the vice
            // camera's state is returned.
            if (!TextUtils.isEmpty(user.getTkViceCamera())
                    && TextUtils.equals(videoItemToMany.peerid, user.getPeerId() + ":" + user.getTkViceCamera())) {//副摄像头
                publishstate = user.getPublishState(user.getTkViceCamera());
            }
        } else {
            // An id without ":" uses the user's general publish state.
            publishstate = user.getPublishState();
        }
        return publishstate;
    }
}
