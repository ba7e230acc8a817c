package com.zalnotra.interfaces;

/**
 * Receives the result code of a join: 0 when the room was entered, any other code when it failed.
 */
public interface JoinmeetingCallBack {
    void callBack(int nRet);
}
