/*
 * Runs the client side of a timed spoken-answer evaluation in a classroom. acceptAss stores the
 * task parameters from a room message, and isShowOralDialog opens the recording popup with the
 * time still left. The popup callbacks then record audio to a local file, upload it for scoring
 * and show a level from 1 to 5. The class is a process-wide singleton whose public fields hold the
 * current task's state, and all of these steps share that state. setContext, setRootView and
 * setWbFragment must be called before the popups, dialogs and permission checks are used, because
 * those read the stored fields. Scores are published to the room and then submitted to the server
 * with up to two retries.
 */
package com.zalnotra.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talmeno.http.HttpHelp;
import com.talmeno.http.RequestParams;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.viewUi.WBView;
import com.zalnotra.R;
import com.zalnotra.oralEvaluation.OralLoadingPopupWindow;
import com.zalnotra.oralEvaluation.OralPopupWindow;
import com.zalnotra.oralEvaluation.OralResultPopupWindow;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.tools.PermissionUtil;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.velmeren.room.TKRoomManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OralUtil {
    private Context mContext;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile OralUtil instance;

    private View rootView;

    /**
     * Request code passed with every permission request made by checkOralPermission; the
     * activity's permission result carries this code back.
     */
    public int REQUEST_CODED = 1000; //存储权限和音频权限

    public CountDownTimer cdTimer;

    /**
     * Answer time in seconds as read from the task message; readygoEnd multiplies it by 1000 for
     * the countdown, and the plain score upload sends it as the duration.
     */
    public long remainTime;

    public String content;
    /**
     * Score coefficient taken from the message's integer condition field, sent as scoreCoeff with
     * the audio and as level with the plain score.
     */
    public double condition;
    /**
     * Task type from the message, sent as serverType with the audio and as langtype with the plain
     * score.
     */
    public int type = 0;

    /**
     * Score thresholds from the message. With exactly four entries they split the score into
     * levels 1 to 5; an empty list means failures are only reported to the whiteboard.
     */
    public List<Integer> fraction = new ArrayList<>();

    public String status = "";

    private WBView wbFragment;

    public double suggestedScore;

    public String filePath;

    /**
     * Shared count of failed submitEvaluationInfo attempts for both uploadOralData overloads;
     * onLocalRecord resets it to 0, and a retry is sent only while it stays below 3.
     */
    public int retryTime = 0;

    /**
     * Set once the first failed evaluation has offered the resubmit dialog, so a second failure
     * only shows a toast; reset and isShowOralDialog clear it.
     */
    public boolean isEv = false;

    /**
     * Start time taken in acceptAss, in the same unit as the time passed to isShowOralDialog.
     */
    public long oralTime;//音频开始时间

    public long lastTime;//点击时间

    /**
     * Cleared by acceptAss; while it is true, isShowOralDialog refuses to open the popup.
     */
    public boolean isCommit = false;

    public int evalMode;

    /**
     * Created lazily by acceptAss or showOralResult; acceptAss loads the ready-go and result
     * sounds into it.
     */
    public SoundPool soundPool = null;

    public int oralVoiceId;

    public int oralResultOkId;

    public int evaluationId;


    /**
     * Set by the denied callback of a permission request; clickPermission only sends the user to
     * app settings once this is true.
     */
    public boolean isGrantDenied = false;
    public boolean isOpenAudio = false;

    /**
     * Throws if an instance already exists, so the constructor can't make a second copy alongside
     * getInstance.
     */
    private OralUtil() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * The unsynchronized check keeps later calls cheap, and the second check inside the lock stops
     * two threads from both building an instance.
     */
    public static OralUtil getInstance() {
        if (instance == null) {
            synchronized (OralUtil.class) {
                if (instance == null) {
                    instance = new OralUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the singleton. The next getInstance builds a fresh object with default field values,
     * while callers still holding the old reference keep its state.
     */
    public void resetInstance() {
        instance = null;
    }

    public void setWbFragment(WBView wbFragment) {
        this.wbFragment = wbFragment;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Clears the per-task flags and sound ids on the current object, releases its sound pool and
     * then drops the singleton, so setContext, setRootView and setWbFragment must be called again
     * on the new instance.
     */
    public void reset() {
        isCommit = false;
        isEv = false;
        isOralIng = false;
        isModifyAudioStatus = false;
        oralVoiceId = 0;
        oralResultOkId = 0;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        resetInstance();
    }

    //发送测评结果
    private void sendResult(double score) {
        // Publishes the score, peer id and nickname to the room's super users; the message id
        // contains the peer id, so each student's result is a distinct message.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", score);
            jsonObject.put("id", TKUserUtil.mySelf().getPeerId());
            jsonObject.put("nickName", TKUserUtil.mySelf().getNickName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TKRoomManager.getInstance().pubMsg("SpeechAssessmentResult", "SpeechAssessmentResult_" + TKUserUtil.mySelf().getPeerId(), "__allSuperUsers", jsonObject.toString(),
                true, "SpeechAssessment", null);

    }
    private void ShowOralEvFailDialog() {
        // The resubmit button uploads the file again through onLocalRecord, using the current
        // condition, type, filePath and content fields with source 0; onLocalRecord also resets
        // retryTime.
        Tools.showOralFailDialog(mContext, R.string.oral_commit_again, mContext.getString(R.string.oral_commit_fail_tip), dialog -> {
            onLocalRecord(condition, type, filePath, content, 0);
        });
    }

    public void checkOralPermission() {
        // mContext must be an Activity here; the cast fails for any other context.
        Activity activity = (Activity) mContext;
        List<String> permissions = oralPermissions();

        Runnable deniedRunnable = () -> {
            isGrantDenied = true;
        };

        // Only the permissions not yet granted decide whether to ask at all, but the request
        // itself is made for the whole list.
        List<String> pendingRequestPermissions = PermissionUtil.filterPending(activity, permissions);
        if (!pendingRequestPermissions.isEmpty()) {
            // With the explanation dialog turned off, the system request is shown at once;
            // otherwise the storage and microphone reasons are shown first and the request follows
            // the confirm button.
            if (FunctionSetManage.getInstance().isHidePermissionDialog()) {
                PermissionUtil.request(activity, permissions, REQUEST_CODED, deniedRunnable);
            } else {
                String permissionDesc = mContext.getString(R.string.tk_permission_storage_desc) + "\n\n" + mContext.getString(R.string.tk_permission_micphone_desc);
                Tools.showPermissionDialog(mContext, permissionDesc, dialog -> {
                    dialog.dismiss();
                    PermissionUtil.request(activity, permissions, REQUEST_CODED, deniedRunnable);
                });
            }
        }
        // Runs right after the request is started, so it only hides the popup's permission prompt
        // when everything was already granted; a later grant arrives through the activity's
        // permission result.
        if (hasOralPermission()) {
            OralPopupWindow.getInstance().showOrHidePermission(false);
        }
    }

    private List<String> oralPermissions() {
        List<String> permissions;
        // From API 33 (TIRAMISU), the two storage permissions are replaced by READ_MEDIA_AUDIO;
        // RECORD_AUDIO is needed on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions = Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        } else {
            permissions = Arrays.asList(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
        }
        return permissions;
    }
    // 查看是否存在权限
    public boolean hasOralPermission() {
        // Checks the same set that oralPermissions requests and returns false if any one of them
        // is missing.
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        } else {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    // 是否有权限被拒绝且不再提示，需要跳转到设置页
    public boolean isShowSettingPermission() {
        // A permission counts as blocked when it is denied and no rationale should be shown. Since
        // that also holds before the first request, clickPermission pairs this result with
        // isGrantDenied.
        boolean isNeedCheck;
        boolean isDeniedWriteStorage = false;
        boolean isDeniedReadStorage = false;
        boolean isDeniedAudio = false;
        boolean isDeniedReadAudio = false;
        //返回true可以给用户申请权限的解释，false 表示 申请的权限 用户选择了“拒绝并且不在提示”按钮  （第一次申请权限返回的也是false）
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            isDeniedWriteStorage = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            isDeniedReadStorage = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            isDeniedReadAudio = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_DENIED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_MEDIA_AUDIO);
        }
        // RECORD_AUDIO is checked on every version; the result combines it with the storage
        // permissions below API 33 or with READ_MEDIA_AUDIO from API 33.
        isDeniedAudio = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED &&
                !ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.RECORD_AUDIO);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            isNeedCheck = isDeniedWriteStorage || isDeniedReadStorage || isDeniedAudio;
        } else {
            isNeedCheck = isDeniedReadAudio || isDeniedAudio;
        }
        return isNeedCheck;
    }

    //上传本地录音进行测评
    public void onLocalRecord(Double condition, int type, String outPath, String content, int source) {
        // Starts a new evaluation round, so the submit retries in uploadOralData get their full
        // count again.
        retryTime = 0;
        File file = new File(outPath);
        Log.i("OralUtil", "evaluation upload voice size=" + file.length() + " path=" + outPath);
        String url = RoomVariable.getInstance().getBaseUrl() + "/client/ui/v1/audioFileEvaluation";
        RequestParams InFormatParams = new RequestParams();

        InFormatParams.put("companyId", RoomInfo.getInstance().getCompanyid());
        InFormatParams.put("serial", RoomInfo.getInstance().getSerial());
        InFormatParams.put("userId", TKUserUtil.mySelf().getPeerId());
        InFormatParams.put("userName", TKUserUtil.mySelf().getNickName());
        InFormatParams.put("serverType", type);
        InFormatParams.put("evalMode", evalMode);
        InFormatParams.put("scoreCoeff", condition);
        InFormatParams.put("refText", content);
        InFormatParams.put("source", source);

        try {
            // A missing recording file stops the upload with an unchecked exception before any
            // request is sent.
            InFormatParams.put("voicefile", new File(outPath), "audio/mpeg");
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }


        // The same timestamp goes into the form and is passed to postSign together with the room
        // serial and peer id.
        long timeStamp = System.currentTimeMillis();
        InFormatParams.put("ts", timeStamp);

        HttpHelp.getInstance().postSign(url, RoomInfo.getInstance().getSerial(), TKUserUtil.mySelf_peerId(), timeStamp, InFormatParams, new ResponseCallBack() {
            @Override
            public void success(int i, JSONObject res) {
                //网络工具请求成功，不代表一定获取了数据，需要本地判断是否成功了
                int result = res.optInt("result");
                // Result 0 means the server scored the audio. Any other code is handled like a
                // network failure.
                if (result == 0) {
                    OralLoadingPopupWindow.getInstance().dismiss();
                    JSONObject data = res.optJSONObject("data");
                    if (data != null) {
                        suggestedScore = data.optDouble("SuggestedScore");
                        // With four thresholds, the score picks a level. For fraction [60, 70, 80,
                        // 90], a score of 75 falls between 70 and 80 and gives level 3; below 60
                        // gives 1, and 90 or more gives 5. If SuggestedScore is absent, optDouble
                        // gives NaN, every comparison fails and no result popup shows, though the
                        // upload still runs.
                        if (fraction != null && fraction.size() == 4) {
                            if (suggestedScore < fraction.get(0)) {
                                showOralResult(1, suggestedScore);
                            } else if (suggestedScore < fraction.get(1) && suggestedScore >= fraction.get(0)) {
                                showOralResult(2, suggestedScore);
                            } else if (suggestedScore < fraction.get(2) && suggestedScore >= fraction.get(1)) {
                                showOralResult(3, suggestedScore);
                            } else if (suggestedScore < fraction.get(3) && suggestedScore >= fraction.get(2)) {
                                showOralResult(4, suggestedScore);
                            } else if (suggestedScore >= fraction.get(3)) {
                                showOralResult(5, suggestedScore);
                            }
                            // The level path submits the score with the evaluation id and the
                            // recorded file.
                            uploadOralData(evaluationId, suggestedScore, new File(outPath));
                        } else {
                            // Without exactly four thresholds, the score goes to the whiteboard
                            // and is submitted with the task text, time and level instead of the
                            // audio.
                            if (wbFragment != null) {
                                wbFragment.uploadAssessmentResult(1, suggestedScore);
                            }
                            uploadOralData(suggestedScore);
                        }
                    } else {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread through runOnUiThread. An empty threshold
                                // list reports a zero result to the whiteboard; otherwise the
                                // first failure offers resubmission and later ones only show a
                                // toast.
                                if (fraction.isEmpty()) {
                                    if (wbFragment != null) {
                                        wbFragment.uploadAssessmentResult(0, 0);
                                    }
                                    return;
                                } else if (!isEv) {
                                    ShowOralEvFailDialog();
                                    isEv = true;
                                } else {
                                    TKToast.customToast(mContext, mContext.getResources().getString(R.string.oral_commit_redo_fail));
                                }
                            }
                        });

                    }
                } else {
                    // Same choice as for a missing data block, but made directly on the callback's
                    // thread, after the loading popup closes.
                    OralLoadingPopupWindow.getInstance().dismiss();
                    if (fraction.isEmpty()) {
                        if (wbFragment != null) {
                            wbFragment.uploadAssessmentResult(0, 0);
                        }
                        return;
                    } else if (!isEv) {
                        ShowOralEvFailDialog();
                        isEv = true;
                    } else {
                        TKToast.customToast(mContext, mContext.getResources().getString(R.string.oral_commit_redo_fail));
                    }
                }
            }

            @Override
            public void failure(int i, Throwable throwable, JSONObject res) {
                // Closes the loading popup, then picks between the whiteboard report, the resubmit
                // dialog and the toast by the same rules as above.
                OralLoadingPopupWindow.getInstance().dismiss();
                if (fraction.isEmpty()) {
                    if (wbFragment != null) {
                        wbFragment.uploadAssessmentResult(0, 0);
                    }
                    return;
                } else if (!isEv) {
                    ShowOralEvFailDialog();
                    isEv = true;
                } else {
                    TKToast.customToast(mContext, mContext.getResources().getString(R.string.oral_commit_redo_fail));
                }
            }
        });

    }


    public void showOralResult(int level, double result) {
        // The popup needs the activity and the root view set earlier; the score is published to
        // the room as soon as the popup is shown.
        OralResultPopupWindow.getInstance().setLevel(level);
        OralResultPopupWindow.getInstance().setActicity((Activity) mContext);
        OralResultPopupWindow.getInstance().showPopupWindow(rootView);
        sendResult(result);

        // oralResultOkId is the id acceptAss got when loading the result sound; play uses full
        // volume on both channels, no loop and normal rate.
        if (soundPool == null) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);//第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
        }
        soundPool.play(oralResultOkId, 1, 1, 1, 0, 1);
    }

    public void uploadOralData(int evaluationId, double suggestedScore, File audioFile) {
        // Submits a level-based result: evaluation id, score and, when given, the recording.
        String url = RoomVariable.getInstance().getBaseUrl() + "/client/ui/v1/submitEvaluationInfo";
        Log.i("OralUtil", "submitEvaluation voice size=" + (audioFile != null ? audioFile.length() : -1));
        RequestParams InFormatParams = new RequestParams();

        InFormatParams.put("companyId", RoomInfo.getInstance().getCompanyid());
        InFormatParams.put("serial", RoomInfo.getInstance().getSerial());
        InFormatParams.put("userId", TKUserUtil.mySelf().getPeerId());
        InFormatParams.put("userName", TKUserUtil.mySelf().getNickName());
        InFormatParams.put("evaluationId", evaluationId);
        InFormatParams.put("score", suggestedScore);
        // If the file can't be opened, the error is only logged and the score is sent without
        // audio.
        if(audioFile != null) {
            try {
                InFormatParams.put("voicefile", audioFile, "audio/mpeg");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        HttpHelp.getInstance().postSign(url, RoomInfo.getInstance().getSerial(), TKUserUtil.mySelf().getPeerId(), System.currentTimeMillis(), InFormatParams, new ResponseCallBack() {
            @Override
            public void success(int i, JSONObject res) {
                // getInt throws when the body has no result field; that case is only logged and no
                // retry is sent.
                try {
                    //网络工具请求成功，不代表一定获取了数据，需要本地判断是否成功了
                    int result = res.getInt("result");
                    if (result == 0) {
                        Log.i("uploadOralData", "success");
                    } else {
                        Log.i("uploadOralData", "fail" + res + "---statusCode=" + i);
                        // Each failure raises the shared counter. Starting from 0, this allows the
                        // first try plus two retries, three requests in all; retries read the
                        // suggestedScore and filePath fields rather than this call's arguments.
                        retryTime++;
                        if (retryTime < 3) {
                            uploadOralData(evaluationId, OralUtil.this.suggestedScore, new File(filePath));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(int i, Throwable throwable, JSONObject res) {
                // A transport failure counts toward the same three-request limit.
                retryTime++;
                if (retryTime < 3) {
                    uploadOralData(evaluationId, OralUtil.this.suggestedScore, new File(filePath));
                }
            }
        });

    }

    /**
     * Submits a score without audio, carrying the task's type, text, time in seconds and level,
     * with type fixed at 1.
     */
    public void uploadOralData(double suggestedScore) {
        String url = RoomVariable.getInstance().getBaseUrl() + "/client/ui/v1/submitEvaluationInfo";
        RequestParams InFormatParams = new RequestParams();

        InFormatParams.put("companyId", RoomInfo.getInstance().getCompanyid());
        InFormatParams.put("serial", RoomInfo.getInstance().getSerial());
        InFormatParams.put("userId", TKUserUtil.mySelf().getPeerId());
        InFormatParams.put("userName", TKUserUtil.mySelf().getNickName());
        InFormatParams.put("score", suggestedScore);
        InFormatParams.put("langtype", type);
        InFormatParams.put("content", content);
        InFormatParams.put("duration", remainTime);
        InFormatParams.put("score", suggestedScore);
        InFormatParams.put("type", 1);
        InFormatParams.put("level", condition);

        HttpHelp.getInstance().postSign(url, RoomInfo.getInstance().getSerial(), TKUserUtil.mySelf().getPeerId(), System.currentTimeMillis(), InFormatParams, new ResponseCallBack() {
            @Override
            public void success(int i, JSONObject res) {
                try {
                    //网络工具请求成功，不代表一定获取了数据，需要本地判断是否成功了
                    int result = res.getInt("result");
                    if (result == 0) {
                        Log.i("uploadOralData1", "success");
                    } else {
                        Log.i("uploadOralData1", "fail" + res + "---statusCode=" + i);
                        // Uses the same counter and limit as the audio overload, and each retry
                        // reads the current suggestedScore field.
                        retryTime++;
                        if (retryTime < 3) {
                            uploadOralData(OralUtil.this.suggestedScore);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(int i, Throwable throwable, JSONObject res) {
                retryTime++;
                if (retryTime < 3) {
                    uploadOralData(OralUtil.this.suggestedScore);
                }
            }
        });

    }


    public void doRecord() {
        // Tells the whiteboard the answer has started before recording begins.
        if (wbFragment != null) {
            wbFragment.startAssessmentResult(1);
        }
        // Stops the current recording, if any, before starting the next; redo reaches here while a
        // recording may still be active.
        TKRoomManager.getInstance().stopAudioRecording();

        // The file is named by the current millisecond time, so each attempt writes a new file in
        // the app's external audio folder, and filePath is set to the latest one.
        String path = System.currentTimeMillis() + ".mp3";

        TKRoomManager.getInstance().startAudioRecording(mContext.getExternalFilesDir("audio") + "/" + path, true, false);
        filePath = mContext.getExternalFilesDir("audio") + "/" + path;
    }

    public void showRedoDialog() {
        Tools.showOralRedoDialog(mContext, R.string.oral_tips, mContext.getString(R.string.oral_redo_tips), dialog -> {
            doRecord();
        });
    }

    public void acceptAss(String json, long time) {
        // A new task clears the committed flag so its popup can be shown.
        isCommit = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            status = jsonObject.getString("status");

            if (soundPool == null) {
                soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);//第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
            }

            // Both sounds are loaded again for every task message; the returned ids are the ones
            // isShowOralDialog and showOralResult play.
            oralVoiceId = soundPool.load(mContext, R.raw.readygo, 1);
            oralResultOkId = soundPool.load(mContext, R.raw.result_ok, 1);

            // Every key below is required. getInt or getString throws on a missing key, and any
            // later fields then keep their values from the previous task.
            remainTime = jsonObject.getInt("time");
            type = jsonObject.getInt("type");
            content = jsonObject.getString("content");
            condition = jsonObject.getInt("condition");

            JSONArray jsonArray = jsonObject.getJSONArray("fraction");

            // The thresholds are replaced, not appended, so an empty array leaves an empty list.
            fraction.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                int fract = jsonArray.getInt(i);
                fraction.add(fract);
            }

            evaluationId = jsonObject.getInt("evaluationid");

            evalMode = jsonObject.getInt("evalMode");

            // Only a start message records the start time, forgets the last task's recording and
            // sends an UpdateTime message addressed to this user's own peer id.
            if (status != null && status.equals("start")) {
                oralTime = time;
                filePath = null;
                Log.i("oralTime", oralTime + "--remainTime=" + remainTime + "--content=" + content + "--fraction=" + jsonArray.toString());
                Log.i("oralTime", json);

                TKRoomManager.getInstance().pubMsg("UpdateTime", "UpdateTime", TKUserUtil.mySelf().getPeerId(), new JSONObject(), false, null, null);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void showOralDialog() {
        // An open popup is closed first, so the activity and callback below are set for a fresh
        // showing.
        if (OralPopupWindow.getInstance().isShowing()) {
            OralPopupWindow.getInstance().dismiss();
        }
        OralPopupWindow.getInstance().setActivity((Activity) mContext);
        OralPopupWindow.getInstance().setCallback(new OralPopupWindow.OralCallback() {
            @Override
            public void clickRedo() {
                // Taps within a second of the last accepted one are ignored.
                if (!doubleClick()) {
                    showRedoDialog();
                }
            }

            @Override
            public void clickSubmit() {
                // Stops recording before the file at filePath is uploaded and the loading popup is
                // shown. Without a recording of this task, a failure toast is shown instead, as on
                // timeout.
                TKRoomManager.getInstance().stopAudioRecording();
                if (content == null || filePath == null) {
                    TKToast.customToast(mContext, mContext.getResources().getString(R.string.oral_commit_per_fail));
                    return;
                }
                onLocalRecord(condition, type, filePath, content, 0);
                OralLoadingPopupWindow.getInstance().setActivity((Activity) mContext);
                OralLoadingPopupWindow.getInstance().showPopupWindow(rootView);
            }

            @Override
            public void readygoEnd() {
                // The countdown gets the full answer time in milliseconds, so 60 seconds becomes
                // 60000. Recording only starts if permissions are already in place.
                if (remainTime > 0) {
                    OralPopupWindow.getInstance().startCountTime(remainTime * 1000);
                }
                if (hasOralPermission()) {
                    doRecord();
                }
            }

            @Override
            public void timeout() {

                // When time runs out, the leftover dialogs close, recording stops and the file is
                // sent automatically. If content or filePath is null, a failure toast is shown
                // instead.
                closeAllORalPop();
                TKRoomManager.getInstance().stopAudioRecording();
                if (content == null || filePath == null) {
                    TKToast.customToast(mContext, mContext.getResources().getString(R.string.oral_commit_per_fail));
                } else {
                    onLocalRecord(condition, type, filePath, content, 0);
                    OralLoadingPopupWindow.getInstance().setActivity((Activity) mContext);
                    OralLoadingPopupWindow.getInstance().showPopupWindow(rootView);


                }

            }

            @Override
            public void clickPermission() {
                // The user is sent to the app settings page only after a request was denied and
                // the system no longer offers the prompt; otherwise the normal request flow runs
                // again.
                if (isGrantDenied && isShowSettingPermission()) {
                    PermissionUtil.openAppPermissionSettings(mContext);
                } else {
                    checkOralPermission();
                }
            }
        });
        OralPopupWindow.getInstance().showPopupWindow(rootView);
    }

    public void closeAllORalPop() {
        // Closes the redo and fail dialogs and the result popup; the recording popup itself stays
        // open.
        Tools.HideralRedoDialog();
        Tools.HideralFailDialog();
        OralResultPopupWindow.getInstance().dismiss();
    }

    //双击判断
    public boolean doubleClick() {
        // lastTime only moves when a tap is accepted. After a long pause, taps at 0, 500 and 1200
        // ms give false, true and false, since 1200 is more than 1000 past the accepted 0.
        if (System.currentTimeMillis() - lastTime < 1000) {
            return true;
        }
        lastTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Cleared by reset and by each isShowOralDialog call that finds time left.
     */
    public boolean isModifyAudioStatus = false;
    public int beforeAudioStatus = -1;
    public boolean isNeedCheck = false;

    public boolean isOralIng = false;

    /**
     * Returns true only when the popup was opened; the time left is remainTime minus the time
     * passed since oralTime, in the same unit as remainTime.
     */
    public boolean isShowOralDialog(long time) {
        if ((remainTime - (time - oralTime) > 0)) {
            // Each showing clears the audio-status flag and the failed-evaluation flag, so the
            // next failure offers resubmission again.
            isModifyAudioStatus = false;
            isEv = false;
            // For remainTime 60, oralTime 100 and time 110, oldTime is 50.
            long oldTime = remainTime - (time - oralTime);
            if (isCommit) {
                return false;
            } else {
                showOralDialog();

                OralPopupWindow.getInstance().setOrigTime(oldTime + "s");
                OralPopupWindow.getInstance().setContent(content);

                // Within 2 units of the start, the ready-go sound plays and no countdown is
                // started here. Later, as with 10 elapsed, ready-go is skipped and the countdown
                // starts at (50 + 2) * 1000 = 52000 ms.
                if ((time - oralTime < 2)) {
                    soundPool.play(oralVoiceId, 1, 1, 1, 0, 1);

                } else {
                    OralPopupWindow.getInstance().skipReadyGo();
                    if (oldTime > 0) {
                        OralPopupWindow.getInstance().startCountTime((oldTime + 2) * 1000);
                    }
                }

                return true;
            }

        }

        return false;
    }

}
