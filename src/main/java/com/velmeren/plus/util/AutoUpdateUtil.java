package com.velmeren.plus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.talmeno.utils.TKLog;
import com.velmeren.plus.BuildConfig;
import com.velmeren.plus.R;
import com.velmeren.plus.util.net.HeaderHttpClient;
import com.velmeren.plus.util.net.OnRequestListener;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The update check. checkForUpdates asks the web API for the newest version; when it is newer than
 * this build, the version callback gets its code on the main thread (the screens ask for storage
 * access there), and checkForUpdateDialog then offers the download.
 */
public class AutoUpdateUtil {

    public interface OnRequestVersionCallBack {
        void onRequestVersion(int versionCode);
    }

    private static final AutoUpdateUtil instance = new AutoUpdateUtil();

    private OnRequestVersionCallBack onRequestVersionCallBack;
    private Activity activity;
    /** Name and download address of the newest version that the last check found. */
    private String versionName;
    private String downloadUrl;

    public static AutoUpdateUtil getInstance() {
        return instance;
    }

    public AutoUpdateUtil setOnRequestVersionCallBack(OnRequestVersionCallBack onRequestVersionCallBack) {
        this.onRequestVersionCallBack = onRequestVersionCallBack;
        return this;
    }

    /**
     * @param from the screen asking, "login" or "setting"; sent along with the request
     */
    public void checkForUpdates(Activity activity, String from) {
        this.activity = activity;
        HashMap<String, Object> params = new HashMap<>();
        params.put("platform", "android");
        params.put("versionCode", BuildConfig.VERSION_CODE);
        params.put("from", from);
        HeaderHttpClient.getInstance().getApi("/client/ui/v1/getAppVersion", params, new OnRequestListener() {
            @Override
            public void onError(String error) {
                TKLog.i("checkForUpdates failed: " + error);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (jsonObject.optInt("result") != 0 || data == null) {
                    return;
                }
                int versionCode = data.optInt("versionCode");
                if (versionCode > BuildConfig.VERSION_CODE && onRequestVersionCallBack != null) {
                    versionName = data.optString("versionName");
                    downloadUrl = data.optString("downloadUrl");
                    activity.runOnUiThread(() -> onRequestVersionCallBack.onRequestVersion(versionCode));
                }
            }
        });
    }

    /** Offers the version found by the last check; "Update" opens its download address. */
    public void checkForUpdateDialog(int versionCode) {
        TKLog.i("update offered: " + versionCode);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.autoupdateutil_title)
                .setMessage(activity.getString(R.string.autoupdateutil_message, versionName))
                .setPositiveButton(R.string.autoupdateutil_update, (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))))
                .setNegativeButton(R.string.autoupdateutil_later, null)
                .show();
    }
}
