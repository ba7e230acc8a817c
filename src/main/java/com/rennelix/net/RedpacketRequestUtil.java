/*
 * Sends red-packet grab and status requests for the current user and room, and hands the parsed
 * results to one shared listener. Both requests post packetId, the local peer id and nickname, and
 * the room serial through the SDK's HttpHelp. On a zero result, each turns the response's data
 * array into RedpacketRecordBean rows and calls onSuccess with them plus receivedNum and status.
 * A non-zero result or a failed request goes to onFailure. The listener is read when the response
 * arrives, not when the request is sent, so it must be set by then.
 */
package com.rennelix.net;

import com.talmeno.http.RequestParams;
import com.talmeno.http.ResponseCallBack;
import com.rennelix.entity.RedpacketRecordBean;
import com.rennelix.room.TkLiveInfo;
import com.rennelix.room.TkLiveVariable;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedpacketRequestUtil {

    public static RedpacketRequestUtil mInstance;

    public static RedpacketRequestUtil getmInstance() {
        // Locks on every call, not just the first, so this method creates the instance at most
        // once.
        synchronized (RedpacketRequestUtil.class) {
            if (mInstance == null) {
                mInstance = new RedpacketRequestUtil();
            }
            return mInstance;
        }
    }

    /**
     * 请求抢红包
     */
    public void onRequestRedpacket(String packetId) {
        // Host and port are read from TkLiveVariable each time a request is built, so they must be
        // set before the first request.
        String url = "https://" + TkLiveVariable.host + ":" + TkLiveVariable.port + "/ClientAPI/grabRedPacket";
        RequestParams params = new RequestParams();
        params.put("packetId", packetId);
        // Requires getMySelf to return a user; its peer id and nickname are read while the request
        // is being built.
        params.put("userId", TKRoomManager.getInstance().getMySelf().getPeerId());
        params.put("userName", TKRoomManager.getInstance().getMySelf().getNickName());
        params.put("serial", TkLiveInfo.getInstance().getSerial());
        com.talmeno.http.HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int paramInt, JSONObject paramJSONObject) {
                // optInt returns 0 for a missing or non-numeric result, so a response without that
                // key is handled as a success.
                if (paramJSONObject.optInt("result") == 0) {

                    if (onResponseCall != null) {
                        try {
                            List<RedpacketRecordBean> list = new ArrayList<>();
                            // getJSONArray throws if data is missing or is not an array; the catch
                            // below only prints the exception, and the listener is not called.
                            JSONArray data = paramJSONObject.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                // Each element must be a JSON object, because this cast throws
                                // ClassCastException, which the JSONException catch does not
                                // handle.
                                list.add(new RedpacketRecordBean(
                                        ((JSONObject) data.get(i)).optString("creatTime"),
                                        ((JSONObject) data.get(i)).optString("userName"),
                                        ((JSONObject) data.get(i)).optString("packetNum"),
                                        ((JSONObject) data.get(i)).optString("userId")));
                            }
                            // A missing receivedNum or status arrives as 0.
                            onResponseCall.onSuccess(list, paramJSONObject.optInt("receivedNum"), paramJSONObject.optInt("status"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (onResponseCall != null) {
                    onResponseCall.onFailure(paramJSONObject.optString("msg"));
                }
            }

            @Override
            public void failure(int paramInt, Throwable paramThrowable, JSONObject paramJSONObject) {
                if (onResponseCall != null) {
                    onResponseCall.onFailure(paramThrowable != null
                            ? paramThrowable.getMessage() : String.valueOf(paramInt));
                }
            }
        });
    }

    /**
     * 查询红包状态
     */
    public void onRequestRedpacketDetail(String packetId) {
        // Params and response handling are the same as in onRequestRedpacket; only the endpoint
        // differs.
        String url = "https://" + TkLiveVariable.host + ":" + TkLiveVariable.port + "/ClientAPI/getPacketStatus";
        RequestParams params = new RequestParams();
        params.put("packetId", packetId);
        params.put("userId", TKRoomManager.getInstance().getMySelf().getPeerId());
        params.put("userName", TKRoomManager.getInstance().getMySelf().getNickName());
        params.put("serial", TkLiveInfo.getInstance().getSerial());
        com.talmeno.http.HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int paramInt, JSONObject paramJSONObject) {
                if (paramJSONObject.optInt("result") == 0) {

                    if (onResponseCall != null) {
                        try {
                            List<RedpacketRecordBean> list = new ArrayList<>();
                            JSONArray data = paramJSONObject.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                list.add(new RedpacketRecordBean(
                                        ((JSONObject) data.get(i)).optString("creatTime"),
                                        ((JSONObject) data.get(i)).optString("userName"),
                                        ((JSONObject) data.get(i)).optString("packetNum"),
                                        ((JSONObject) data.get(i)).optString("userId")));
                            }
                            onResponseCall.onSuccess(list, paramJSONObject.optInt("receivedNum"), paramJSONObject.optInt("status"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (onResponseCall != null) {
                    onResponseCall.onFailure(paramJSONObject.optString("msg"));
                }
            }

            @Override
            public void failure(int paramInt, Throwable paramThrowable, JSONObject paramJSONObject) {
                if (onResponseCall != null) {
                    onResponseCall.onFailure(paramThrowable != null
                            ? paramThrowable.getMessage() : String.valueOf(paramInt));
                }
            }
        });
    }


    /**
     * Both request types share this one listener, so setting a new one also redirects any
     * responses still pending from earlier calls.
     */
    private RedpacketRequestUtil.onResponseCall onResponseCall;

    /**
     * Returns this so the setter can be chained with a request, e.g.
     * getmInstance().setOnResponseCall(l).onRequestRedpacket(id).
     */
    public RedpacketRequestUtil setOnResponseCall(RedpacketRequestUtil.onResponseCall onResponseCall) {
        this.onResponseCall = onResponseCall;
        return this;
    }

    public interface onResponseCall {
        void onSuccess(List<RedpacketRecordBean> data, int receivedNum, int status);

        void onFailure(String msg);
    }

}
