/*
 * Application-side HTTP entry point, held as a lazily created singleton. Most calls pass straight
 * through to the SDK's own HttpHelp singleton. The JSON-posting methods instead build a body
 * themselves and queue it through HttpTemplate, using a client from OkHttpClients for
 * TkLiveEngine.webServer and wrapping the caller's ResponseCallBack with adapt. Exceptions raised
 * while building such a request are handed to HttpTemplate.reportJsonFailure with the adapted
 * callback instead of being thrown to the caller.
 */
package com.rennelix.net;

import android.content.Context;
import android.util.Log;

import com.talmeno.http.DownLoadCallBack;
import com.talmeno.http.DownLoadFileCallBack;
import com.talmeno.http.RequestParams;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.http.core.HttpTemplate;
import com.talmeno.http.core.OkHttpClients;
import com.talmeno.http.core.RequestParamsConverter;
import com.rennelix.room.TkLiveEngine;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 层门面，底层委托给 {@link com.talmeno.http.HttpHelp}
 * 和 {@code core.HttpTemplate}。
 */
public class HttpHelp {

    /**
     * This class can't be inherited
     */
    private HttpHelp() {
        // Throws if an instance already exists, so only the first construction can succeed.
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * used to singleton mode
     */
    private static volatile HttpHelp instance = null;

    /**
     * secondary verify lock
     */
    public static HttpHelp getInstance() {
        // The outer check avoids locking once the instance exists; the inner check, inside the
        // lock, stops two threads that both saw null from each constructing one.
        if (instance == null) {
            synchronized (HttpHelp.class) {
                if (instance == null) {
                    instance = new HttpHelp();
                }
            }
        }
        return instance;
    }

    /** 统一委托入口 */
    private final com.talmeno.http.HttpHelp delegate =
            com.talmeno.http.HttpHelp.getInstance();

    public void post(String url, ResponseCallBack back) {
        delegate.post(url, back);
    }

    public void post(String url, RequestParams params, ResponseCallBack back) {
        delegate.post(url, params, back);
    }

    public void postWithHeader(Context context,
                               String uri, Map<String, String> headers, Object payload,
                               final ResponseCallBack mRequestBack) {
        try {
            // The request body is the caller's payload: a map, or JSON text (a JSONObject gives its
            // own); a JSONException from that parse falls into the catch below like any other.
            JSONObject jsonParam = payload instanceof Map ? new JSONObject((Map<?, ?>) payload)
                    : new JSONObject(String.valueOf(payload));
            HttpTemplate.enqueueJson(
                    OkHttpClients.normal(TkLiveEngine.webServer),
                    "POST", uri, headers, null, null,
                    jsonParam.toString(), "application/json", true,
                    adapt(mRequestBack));
        } catch (Exception e) {
            // Any exception from building or queueing the request goes to reportJsonFailure with
            // the adapted callback instead of propagating.
            HttpTemplate.reportJsonFailure(true, adapt(mRequestBack), e);
        }
    }

    public void postWithHeader(String url, Map<String, String> headers,
                               RequestParams params, ResponseCallBack back) {
        try {
            // 把 RequestParams 摊平成 List<Map.Entry>，交给 core 层组装 body。
            List<Map.Entry<String, String>> entries = RequestParamsConverter.toFormMap(params);
            HttpTemplate.enqueueJson(
                    OkHttpClients.normal(TkLiveEngine.webServer),
                    "POST", url, headers, entries, null,
                    null,
                    null, true,
                    adapt(back));
        } catch (RuntimeException e) {
            // Only unchecked exceptions are caught here, so anything else thrown while building
            // the request would propagate to the caller.
            HttpTemplate.reportJsonFailure(true, adapt(back), e);
        }
    }

    public void postRedirects(String url, RequestParams params, ResponseCallBack back) {
        delegate.postRedirects(url, params, back);
    }

    public void postPriority(String url, RequestParams params, ResponseCallBack back) {
        delegate.postPriority(url, params, back);
    }

    public void onGet(String url, RequestParams params, ResponseCallBack back) {
        delegate.onGet(url, params, back);
    }

    public void onGet(String url, ResponseCallBack back) {
        delegate.onGet(url, back);
    }

    public void downLoad(String filePath, String[] url, DownLoadCallBack callBack) {
        delegate.downLoad(filePath, url, callBack);
    }

    public void downLoadFile(String path, File file, DownLoadFileCallBack callBack) {
        delegate.downLoadFile(path, file, callBack);
    }

    public void cancel() {
        delegate.cancel();
    }

    /**
     * The request body is built from params by paramsToJson; the payload string is only written to
     * the log.
     */
    public void sendPostWithJson(String url, RequestParams params, ResponseCallBack back) {
        Log.i("SHA256", SHA256.getSHA256(getPayLoadStr()));
        Log.i("SHA256", "getPayLoad=" + getPayLoadStr());

        long ts = System.currentTimeMillis();
        String timestamp = "" + ts;

        Log.i("SHA256", "System.currentTimeMillis()=" + System.currentTimeMillis());

        try {
            // Null params give {} as the body; a failing put surfaces as a RuntimeException, which
            // the catch below forwards.
            JSONObject paramsJson = paramsToJson(params);
            HttpTemplate.enqueueJson(
                    OkHttpClients.normal(TkLiveEngine.webServer),
                    "POST", url, null, null, null,
                    paramsJson.toString(), "application/json", true,
                    adapt(back));
        } catch (RuntimeException e) {
            HttpTemplate.reportJsonFailure(true, adapt(back), e);
        }
    }

    /**
     * 把 {@link RequestParams} 摊平成 JSONObject。
     */
    private static JSONObject paramsToJson(RequestParams params) {
        JSONObject json = new JSONObject();
        // Null params yield an empty object rather than an error, so the request still carries a
        // body.
        if (params == null) {
            return json;
        }
        List<Map.Entry<String, String>> entries = RequestParamsConverter.toFormMap(params);
        // Entries are written in list order and JSONObject.put replaces an existing key, so for
        // duplicates the last entry wins: a=1 then a=2 gives {"a":"2"}.
        for (Map.Entry<String, String> e : entries) {
            try {
                json.put(e.getKey(), e.getValue());
            } catch (JSONException ex) {
                // Rethrown as an unchecked exception so callers that catch RuntimeException, such
                // as sendPostWithJson, can pass it to the failure callback.
                throw new RuntimeException("params to json failed", ex);
            }
        }
        return json;
    }

    /** 把 {@link ResponseCallBack} 桥接到 core 的 {@link HttpTemplate.JsonCallback}。 */
    private static HttpTemplate.JsonCallback adapt(final ResponseCallBack callback) {
        // Each call creates a fresh wrapper; a null callback is allowed, and then both outcomes
        // are dropped.
        return new HttpTemplate.JsonCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (callback != null) {
                    callback.success(statusCode, response);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject response) {
                if (callback != null) {
                    callback.failure(statusCode, error, response);
                }
            }
        };
    }

    /**
     * Holds the same fields as getPayLoadStr, but in a string map, where From and To are string
     * values rather than numbers.
     */
    public Map<String,String> getPayLoad(){
        String queryStr =
                "* | SELECT assestId," +
                        "packageId," +
                        "userId," +
                        "endTime," +
                        "createTime " +
                        " where   type = 3" +
                        " and assestId = 'echo'" +
                        " and userId = 'aaa'" +
                        " and packageId = 9999999" +
                        " " +
                        " order by createTime";
        String TopicId = "YOUR_TOPIC_ID";

        Map<String,String> map = new HashMap<>();
        map.put("TopicId", TopicId);
        map.put("From","0");
        map.put("To","16546707049999");
        map.put("Query",queryStr);
        return map;
    }

    public String getPayLoadStr(){
        long ts= System.currentTimeMillis();

       // JSON text assembled by hand, with From and To as bare numbers; postWithHeader parses it,
       // so it must stay valid JSON.
       String payLoad = "{\"TopicId\":\"YOUR_TOPIC_ID\",\"From\":0,\"To\":16546707049999,\"Query\":\"* | SELECT assestId," +
                "packageId," +
                "userId," +
                "endTime," +
                "createTime " +
                " where   type = 3" +
                " and assestId = 'echo'" +
                " and userId = 'aaa'" +
                " and packageId = 9999999" +
                " " +
                " order by createTime" + "\"}";
        return payLoad;
    }


    /**
     * Builds a fresh map of header-style name/value pairs on each call and wraps it in a
     * JSONObject.
     */
    protected JSONObject getBodyTextAsJSON() {
        Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Authorization");
                params.put("Content-Type", "application/json");
                params.put("Host", "cls.tencentcloudapi.com");
                params.put("X-TC-Action", "SearchLog");
                params.put("X-TC-Timestamp", "1654670704");
                params.put("X-TC-Version", "2020-10-16");
                params.put("X-TC-Region", "ap-guangzhou");

        return new JSONObject(params);
    }



}
