/*
 * A singleton that turns request calls into asynchronous OkHttp calls through HttpTemplate: JSON
 * POST and GET, plain-text GET, and byte or file downloads. Each request method picks a client
 * from OkHttpClients (normal, priority, cmd or transfer) and converts RequestParams into a form
 * map, file parts or a JSON body. It wraps the caller's ResponseCallBack with adapt and passes the
 * resulting Call to a shared CallRegistry. Signed variants write serial, userId and ts into the
 * parameters and send a Tk-Sign header built from the same values. Most request methods report
 * build-time RuntimeExceptions to the callback instead of throwing, and cancel() stops every call
 * the registry still holds.
 */
package com.talmeno.http;

import android.content.Context;

import com.talmeno.http.core.HttpRequestState;
import com.talmeno.http.core.HttpTemplate;
import com.talmeno.http.core.OkHttpClients;
import com.talmeno.http.core.RequestParamsConverter;
import com.velmeren.utils.UserSig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import thirdpatry.okhttp3.Call;
import thirdpatry.okhttp3.OkHttpClient;
import thirdpatry.okhttp3.Request;

public class HttpHelp {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built object to other
     * threads.
     */
    private static volatile HttpHelp instance;
    /**
     * Shared by every request method through track(). It holds weak references, so it does not
     * keep finished calls alive.
     */
    private final CallRegistry registry = new CallRegistry();

    private HttpHelp() {
        // Throws if another instance is constructed after the singleton has been set.
        if (instance != null) throw new RuntimeException("instance is exist!");
    }

    public static HttpHelp getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (HttpHelp.class) {
                if (instance == null) instance = new HttpHelp();
            }
        }
        return instance;
    }

    public void post(String url, ResponseCallBack callBack) {
        post(url, new RequestParams(), callBack);
    }

    public void post(String url, RequestParams params, ResponseCallBack callBack) {
        // The returned Call is dropped, but it is still tracked, so cancel() reaches it.
        postCancelable(url, params, callBack);
    }

    public Call postCancelable(String url, RequestParams params, ResponseCallBack callBack) {
        // An unsigned POST on the normal client with a 25-second timeout. It returns null when
        // building the request throws, after the failure has been passed to the callback.
        return send(OkHttpClients.normal("api.classroom.example"), url, null, params, callBack, 25_000L);
    }

    public Call postCancelableSign(String url, String serial, String userId, long ts, RequestParams params, ResponseCallBack callBack) {
        return sendSigned(OkHttpClients.normal("api.classroom.example"), url, serial, userId, ts, params, callBack, 25_000L);
    }

    public void postSign(String url, String serial, String userId, long ts, RequestParams params, ResponseCallBack callBack) {
        try {
            sendSigned(OkHttpClients.normal("api.classroom.example"), url, serial, userId, ts, params, callBack, 25_000L);
        } catch (RuntimeException e) {
            HttpTemplate.reportJsonFailure(true, adapt(callBack), e);
        }
    }

    public void postRedirects(String url, RequestParams params, ResponseCallBack callBack) {
        post(url, params, callBack);
    }

    public void postPriority(String url, RequestParams params, ResponseCallBack callBack) {
        // Same as postCancelable but on the priority client, and the Call is not returned.
        send(OkHttpClients.priority("api.classroom.example"), url, null, params, callBack, 25_000L);
    }

    public void postPrioritySign(String url, String serial, String userId, long ts, RequestParams params, ResponseCallBack callBack) {
        try {
            sendSigned(OkHttpClients.priority("api.classroom.example"), url, serial, userId, ts, params, callBack, 25_000L);
        } catch (RuntimeException e) {
            HttpTemplate.reportJsonFailure(true, adapt(callBack), e);
        }
    }

    public Call postCmd(String url, RequestParams params, ResponseCallBack callBack) {
        return postCmd(url, params, callBack, 20_000L);
    }

    public Call postCmd(String url, RequestParams params, ResponseCallBack callBack, long timeout) {
        // The caller's timeout is capped at 20 seconds: 60_000 becomes 20_000, while 5_000 stays
        // 5_000. File uploads still switch to the 300-second transfer path inside send.
        return send(OkHttpClients.cmd("api.classroom.example"), url, null, params, callBack, Math.min(timeout, 20_000L));
    }

    public Call postCmdSign(String url, String serial, String userId, long ts, RequestParams params, ResponseCallBack callBack, long timeout) {
        return sendSigned(OkHttpClients.cmd("api.classroom.example"), url, serial, userId, ts, params, callBack, Math.min(timeout, 20_000L));
    }

    /**
     * The common unsigned POST path. The file parts in params decide the client and timeout, the
     * other params go as a form map, and the Call is registered before it is returned.
     */
    private Call send(OkHttpClient client, String url, Map<String, String> headers, RequestParams params, ResponseCallBack callBack, long timeoutMillis) {
        try {
            List<HttpTemplate.FilePart> fileParts = RequestParamsConverter.toFileParts(params);
            OkHttpClient selectedClient = client;
            long selectedTimeout = timeoutMillis;
            // Uploads with file parts go through the transfer client with a longer timeout
            if (!fileParts.isEmpty()) {
                selectedClient = OkHttpClients.transfer();
                // 300_000 ms is five minutes, and it replaces whatever timeout the caller chose.
                selectedTimeout = 300_000L;
            }
            return track(HttpTemplate.enqueueJson(selectedClient, "POST", url, headers,
                    RequestParamsConverter.toFormMap(params), fileParts, null, null, true,
                    adapt(callBack), selectedTimeout));
        } catch (RuntimeException e) {
            // A null return tells cancelable callers that no Call was created.
            HttpTemplate.reportJsonFailure(true, adapt(callBack), e);
            return null;
        }
    }

    private Call sendSigned(OkHttpClient client, String url, String serial, String userId, long ts,
                            RequestParams params, ResponseCallBack callBack, long timeoutMillis) {
        try {
            // Computed before the branch so that both the multipart and JSON paths carry the
            // Tk-Sign header.
            Map<String, String> headers = sign(serial, userId, ts);
            if (!RequestParamsConverter.toFileParts(params).isEmpty()) {
                // File uploads go as form data rather than JSON, so the signing fields are written
                // into params. The request then goes through send on the transfer client with a
                // five-minute timeout, still carrying the header.
                injectSignParams(params, serial, userId, ts);
                return send(OkHttpClients.transfer(), url, headers,
                        params, callBack, 300_000L);
            }
            // Without files, the form map and file parts are null, and the body is params
            // serialized as JSON with serial, userId and ts included.
            return track(HttpTemplate.enqueueJson(
                    client,
                    "POST",
                    url,
                    headers,
                    null,
                    null,
                    buildSignedJsonBody(serial, userId, ts, params).toString(),
                    "application/json",
                    true,
                    adapt(callBack),
                    timeoutMillis));
        } catch (RuntimeException e) {
            HttpTemplate.reportJsonFailure(true, adapt(callBack), e);
            return null;
        }
    }

    /**
     * Mutates the caller's params by writing the three signing fields before serializing them
     * through toJsonBodyForClient. Null params become an empty RequestParams, so the body still
     * carries the signing fields.
     */
    static JSONObject buildSignedJsonBody(String serial, String userId, long ts, RequestParams params) {
        RequestParams requestParams = params != null ? params : new RequestParams();
        injectSignParams(requestParams, serial, userId, ts);
        return requestParams.toJsonBodyForClient();
    }

    public void onGet(String url, RequestParams params, ResponseCallBack callBack) {
        try {
            // Stream parameters are refused for GET. The exception is caught below and reported to
            // the callback.
            if (params != null && params.hasStreams()) {
                throw new IllegalArgumentException("GET cannot submit stream parameters");
            }
            track(HttpTemplate.getJson(OkHttpClients.normal("api.classroom.example"), url,
                    RequestParamsConverter.toFormMap(params), true, adapt(callBack)));
        } catch (RuntimeException e) {
            HttpTemplate.reportJsonFailure(true, adapt(callBack), e);
        }
    }

    public void onGetSign(String url, String serial, String userId, long ts, RequestParams params, ResponseCallBack callBack) {
        try {
            // A null params becomes an empty RequestParams so that the signing fields are still
            // sent.
            RequestParams requestParams = params != null ? params : new RequestParams();
            if (requestParams.hasStreams()) {
                throw new IllegalArgumentException("GET cannot submit stream parameters");
            }
            // The signing values travel twice: as parameters here, and in the Tk-Sign header from
            // sign().
            injectSignParams(requestParams, serial, userId, ts);
            track(HttpTemplate.getJson(OkHttpClients.normal("api.classroom.example"), url,
                    sign(serial, userId, ts), RequestParamsConverter.toFormMap(requestParams),
                    true, adapt(callBack)));
        } catch (RuntimeException e) {
            HttpTemplate.reportJsonFailure(true, adapt(callBack), e);
        }
    }

    public void onGet(String url, ResponseCallBack callBack) {
        onGet(url, null, callBack);
    }

    public void onGetText(String url, HttpTemplate.TextCallback callback) {
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL, and the
            // catch passes it to the text callback.
            Request request = new Request.Builder().url(url).get().build();
            track(HttpTemplate.enqueueText(
                    OkHttpClients.normal("api.classroom.example"),
                    request,
                    true,
                    callback));
        } catch (RuntimeException e) {
            HttpTemplate.reportTextFailure(true, callback, e);
        }
    }

    /**
     * The caller's JSONObject is modified in place, with ts stored as a decimal string, and is
     * sent as the JSON body. No timeout argument is passed here, unlike the other JSON POSTs.
     */
    public void postSign(Context context, String url, String serial, String userId, long timeStamp, JSONObject jsonObject, ResponseCallBack callBack) {
        try {
            JSONObject body = jsonObject != null ? jsonObject : new JSONObject();
            body.put("serial", serial);
            body.put("userId", userId);
            body.put("ts", String.valueOf(timeStamp));
            track(HttpTemplate.enqueueJson(OkHttpClients.normal("api.classroom.example"), "POST",
                    url, sign(serial, userId, timeStamp), null, null, body.toString(),
                    "application/json", true, adapt(callBack)));
        } catch (Exception e) {
            // JSONObject.put declares the checked JSONException, so any Exception is caught and
            // non-runtime ones are wrapped to fit reportJsonFailure.
            HttpTemplate.reportJsonFailure(true, adapt(callBack),
                    e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e));
        }
    }
    /**
     * A null params does nothing. Existing serial, userId and ts entries are always removed first,
     * so a null serial or username leaves that key absent rather than keeping the caller's value.
     * ts is always written.
     */
    private static void injectSignParams(RequestParams params,
                                         String serial,
                                         String username,
                                         long ts) {
        if (params == null) {
            return;
        }
        params.remove("serial");
        params.remove("userId");
        params.remove("ts");
        if (serial != null) {
            params.put("serial", serial);
        }
        if (username != null) {
            params.put("userId", username);
        }
        params.put("ts", String.valueOf(ts));
    }

    /**
     * Public access to the same single-entry header map that the signed requests use.
     */
    public static Map<String, String> signHeaders(String serial, String username, long timeStamp) {
        return sign(serial, username, timeStamp);
    }

    private static Map<String, String> sign(String serial, String username, long timeStamp) {
        // Holds only Tk-Sign. Its value comes from UserSig.GenerateUserSig with the fixed tk-ui
        // argument, serial, username and the timestamp as a decimal string.
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Tk-Sign", UserSig.GenerateUserSig("tk-ui", serial, username, String.valueOf(timeStamp)));
        return headers;
    }

    /**
     * Reads the whole response into memory on the transfer client and forwards success, failure
     * and progress. Failure passes null as its middle argument. Each forward is skipped when
     * callBack is null, and exceptions while building the request are not caught here.
     */
    public void downLoad(String url, String[] str, DownLoadCallBack callBack) {
        track(HttpTemplate.enqueueBytes(OkHttpClients.transfer(), url, true,
                new HttpTemplate.BytesCallback() {
                    @Override
                    public void onSuccess(int statusCode, byte[] binaryData) {
                        if (callBack != null) {
                            callBack.onSuccess(statusCode, binaryData);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable throwable) {
                        if (callBack != null) {
                            callBack.onFailure(statusCode, null, throwable);
                        }
                    }

                    @Override
                    public void onProgress(long current, long total) {
                        if (callBack != null) {
                            callBack.onProgress(current, total);
                        }
                    }
                }));
    }

    /**
     * Streams the response into the given file on the transfer client. Failure hands back the same
     * file along with the error, so callers can inspect or delete a partial result.
     */
    public void downLoadFile(String url, File file, DownLoadFileCallBack callBack) {
        track(HttpTemplate.enqueueFile(OkHttpClients.transfer(), url, file, true,
                new HttpTemplate.FileCallback() {
                    @Override
                    public void onSuccess(int statusCode, File loadedFile) {
                        if (callBack != null) {
                            callBack.onSuccess(statusCode, loadedFile);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, File loadedFile, Throwable throwable) {
                        if (callBack != null) {
                            callBack.onFailure(statusCode, loadedFile, throwable);
                        }
                    }

                    @Override
                    public void onProgress(long current, long total) {
                        if (callBack != null) {
                            callBack.onProgress(current, total);
                        }
                    }
                }));
    }

    /**
     * Only calls whose weak references are still live get cancelled. Calls started afterwards are
     * tracked again from an empty list.
     */
    public void cancel() {
        registry.cancelAll();
    }

    /**
     * A thread-safe list of issued calls. Both methods lock on the registry, so pruning and
     * cancelling never interleave.
     */
    private static final class CallRegistry {
        private final List<WeakReference<Call>> calls = new LinkedList<>();

        synchronized void track(Call call) {
            // Drop references to calls that are collected, canceled or finished
            Iterator<WeakReference<Call>> iterator = calls.iterator();
            while (iterator.hasNext()) {
                Call existing = iterator.next().get();
                // A live call whose request carries no HttpRequestState is kept unless it has been
                // cancelled.
                HttpRequestState state = existing != null ? HttpRequestState.from(existing.request()) : null;
                if (existing == null || existing.isCanceled() || (state != null && state.isFinished())) {
                    iterator.remove();
                }
            }
            // Pruning happens only when a new call arrives, so finished calls stay listed until
            // the next request or cancel().
            calls.add(new WeakReference<>(call));
        }

        synchronized void cancelAll() {
            for (WeakReference<Call> reference : calls) {
                Call call = reference.get();
                if (call != null) {
                    call.cancel();
                }
            }
            // Clearing after cancelling means a later cancel() will not touch these calls again.
            calls.clear();
        }
    }

    /**
     * A null callBack turns every result into a no-op, so requests can be sent without a listener.
     * Success and failure keep the same argument order as the caller's callback.
     */
    private static HttpTemplate.JsonCallback adapt(ResponseCallBack callBack) {
        return new HttpTemplate.JsonCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (callBack != null) {
                    callBack.success(statusCode, response);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject payload) {
                if (callBack != null) {
                    callBack.failure(statusCode, throwable, payload);
                }
            }
        };
    }

    /**
     * Null-safe, because the send paths can return null before any Call exists.
     */
    private Call track(Call call) {
        if (call != null) {
            registry.track(call);
        }
        return call;
    }
}
