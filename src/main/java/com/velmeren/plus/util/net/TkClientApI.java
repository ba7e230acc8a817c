package com.velmeren.plus.util.net;

/**
 * Relative paths that getApi, postApi and postApiSign append to the base host.
 */
public class TkClientApI {

    public static final String getEnterRoomUrl = "/client/ui/v1/getEnterRoomUrl";

    public static final String getRoomRecordList = "/client/ui/v1/getRoomRecordList";

}
