/*
 * Sends asynchronous GET, form POST and signed JSON POST requests through a single shared
 * OkHttpClient. Each result reaches the caller's OnRequestListener through OnRequestCallback. The
 * *Api variants prepend the first host from TkClientApI.hosts(). RetryInterceptor then swaps that
 * host for its current one on every attempt and moves to the next host when an attempt throws
 * IOException.
 */
package com.velmeren.plus.util.net;

import android.net.Uri;

import com.talmeno.utils.TKLog;
import okhttp3.logging.HttpLoggingInterceptor;
import com.velmeren.utils.UserSig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HeaderHttpClient {

  private static final String TAG = "[TKHeaderHttpClient]";

  /**
   * Built once with RetryInterceptor ahead of the logging interceptor, so each logged attempt
   * already carries the rewritten host.
   */
  private OkHttpClient client;

  private HeaderHttpClient() {
    if (client == null) {
      client = new OkHttpClient.Builder()
              .followRedirects(true)
              .followSslRedirects(true)
              .addInterceptor(new RetryInterceptor())
              .addInterceptor(new HttpLoggingInterceptor())
              .build();
    }

    // Only getInstance may create the object; a second construction throws.
    if (mClient != null) {
      throw new RuntimeException("instance is exist!");
    }
  }

  private static volatile HeaderHttpClient mClient = null;

  /**
   * Double-checked locking. The volatile field makes other threads see a fully built instance.
   */
  public static HeaderHttpClient getInstance() {
    if (mClient == null) {
      synchronized (HeaderHttpClient.class) {
        if (mClient == null) {
          mClient = new HeaderHttpClient();

        }
      }
    }
    return mClient;
  }

  /**
   * The host added here is replaced by RetryInterceptor's current host before the request is sent.
   */
  public void getApi(String url, OnRequestListener requestListener) {
    get(TkClientApI.hosts()[0] + url, new HashMap<String, Object>(), requestListener);
  }

  public void getApi(String url, HashMap<String, Object> params, OnRequestListener requestListener) {
    get(TkClientApI.hosts()[0] + url, params, requestListener);
  }

  /**
   * Builds url?k=v&k=v in HashMap order, appending keys as given and values URL-encoded. A null
   * value becomes empty, e.g. {a=1, b=null} gives url?a=1&b=.
   */
  public void get(String url, HashMap<String, Object> params,
                  OnRequestListener requestListener) {
    if (!params.isEmpty()) {
      Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
      StringBuffer sb = new StringBuffer(url);
      sb.append('?');

      while (it.hasNext()) {
        Map.Entry<String, Object> param = it.next();
        sb.append(param.getKey());
        sb.append('=');
        Object value = param.getValue();
        sb.append(value == null ? "" : Uri.encode(value.toString()));
        sb.append('&');
      }
      // Drops the trailing '&' left after the last pair.
      sb.deleteCharAt(sb.length() - 1);
      url = sb.toString();
    }

    Request.Builder builder = new Request.Builder()
            .url(url);

      builder.method("GET", null);

    Request request = builder.build();
    Call call = client.newCall(request);
    // enqueue returns at once. OkHttp runs the callback on its own background thread, so listeners
    // must switch threads before touching views.
    call.enqueue(new OnRequestCallback(requestListener));
  }

  public void get(String url, OnRequestListener requestListener) {
    get(url, new HashMap<String, Object>(), requestListener);
  }

  public void postApiSign(String url, String srole, String userName,HashMap<String, Object> params, OnRequestListener requestListener) {
    postSign(TkClientApI.hosts()[0] + url, srole, userName,params, requestListener);
  }

  /**
   * The JSON body holds the params, then serial, userName and ts, which overwrite any params of
   * the same names. A JSONException from put, such as a null key or a non-finite number, is
   * rethrown unchecked.
   */
  public void postSign(String url, String srole, String userName, HashMap<String, Object> params,
                   OnRequestListener requestListener) {
    long ts = System.currentTimeMillis();
    JSONObject jsonParam = new JSONObject();

    if (!params.isEmpty()) {
      Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, Object> entry = it.next();
        try {
          jsonParam.put(entry.getKey(),
              entry.getValue() == null ? "" : entry.getValue());
        } catch (JSONException e) {
          throw new RuntimeException(e);
        }
      }
    }
    try {
      jsonParam.put("serial", srole);
      jsonParam.put("userName", userName);
      jsonParam.put("ts", "" + ts);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }

    MediaType JSON = MediaType.parse("application/json");
    RequestBody body = RequestBody.create(JSON, jsonParam.toString());
    Request.Builder builder = new Request.Builder();

    // The signature uses the same ts value that goes in the body, so both refer to one moment.
    String sign = UserSig.GenerateUserSig("tk-ui",srole,userName,String.valueOf(ts));
    Request request = builder.post(body)
            .addHeader("Content-Type", "application/json")
            .addHeader("Tk-Sign", sign)
            .addHeader("Connection", "close")
            .url(url).build();
    TKLog.uploadLog(TAG + "requestUrl---" + url);
    Call call = client.newCall(request);
    call.enqueue(new OnRequestCallback(requestListener));
  }

  public void postApi(String url, HashMap<String, Object> params, OnRequestListener requestListener) {
    post(TkClientApI.hosts()[0] + url, params, requestListener);
  }

  /**
   * Sends the params as form fields, with null values sent as empty strings.
   */
  public void post(String url, HashMap<String, Object> params, OnRequestListener requestListener) {
    FormBody.Builder build = new FormBody.Builder();
    if (!params.isEmpty()) {
      Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, Object> entry = it.next();
        build.add(entry.getKey(),
                entry.getValue() == null ? "" : entry.getValue().toString());
      }
    }
    FormBody body = build.build();
    Request request = new Request.Builder()
            .post(body)
            .addHeader("Content-Type", "application/json")
            .addHeader("Connection", "close")
            .url(url).build();

    TKLog.uploadLog(TAG + "requestUrl---" + url);
    Call call = client.newCall(request);
    call.enqueue(new OnRequestCallback(requestListener));
  }

}
