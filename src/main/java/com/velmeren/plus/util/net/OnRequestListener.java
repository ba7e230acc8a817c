package com.velmeren.plus.util.net;

import org.json.JSONObject;

/**
 * Methods run on OkHttp's callback thread, not the main thread.
 */
public interface OnRequestListener {

    void onError(String error);

    void onSuccess(JSONObject jsonObject);

}
