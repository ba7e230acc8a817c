/*
 * Turns OkHttp callbacks into OnRequestListener calls. Transport failures go to onError with the
 * exception message. Any body that parses as a JSON object goes to onSuccess whatever its HTTP
 * status. A null listener makes each result only logged.
 */
package com.velmeren.plus.util.net;

import com.talmeno.utils.TKLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OnRequestCallback implements Callback {

  private static final String TAG = "[TKRequest]";
  private OnRequestListener listener;

  public OnRequestCallback(OnRequestListener listener) {
    this.listener = listener;
  }

  @Override
  public void onFailure(Call call, IOException e) {
    // e.getMessage() may be null, and that null is passed to the listener.
    TKLog.uploadLog(TAG + "-onFailure:" + e.getMessage());
      if (listener != null)
          listener.onError(e.getMessage());
  }

  @Override
  public void onResponse(Call call, Response response) throws IOException {
      try {
          // string() reads the whole body and can be called only once, so the parsed object is
          // reused for logging and the listener.
          JSONObject jsonObject = new JSONObject(response.body().string());
          TKLog.uploadLog(TAG + "-onResponse:" + jsonObject);
          if (listener != null)
              listener.onSuccess(jsonObject);
      } catch (JSONException e) {
          // An empty 204 reply is reported as success with {"result":204}. Any other non-JSON body
          // is reported to the listener as an error.
          if(null != response && response.code() == 204){
              JSONObject jsonObject = new JSONObject();
              try{
                  jsonObject.put("result", 204);
              }catch (JSONException ex){
                  e.printStackTrace();
              }

              if (listener != null)
                  listener.onSuccess(jsonObject);
          } else if (listener != null) {
              listener.onError(e.getMessage());
          }
          TKLog.uploadLog(TAG + "-onFailure:" + "JSONException=" + e.getMessage());
          e.printStackTrace();
      }
  }
}
