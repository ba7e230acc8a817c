package com.velmeren.plus.util.net;

/**
 * Relative paths that getApi, postApi and postApiSign append to the base host.
 */
public class TkClientApI {

    public static final String getEnterRoomUrl = "/client/ui/v1/getEnterRoomUrl";

    public static final String getRoomRecordList = "/client/ui/v1/getRoomRecordList";

    /**
     * The base hosts, main first, then the one RetryInterceptor moves to on failure. The setting
     * "velmeren.api" (a system property: base addresses separated by commas, one serving for both)
     * points them elsewhere, e.g. at the API stand-in on this machine.
     */
    public static String[] hosts() {
        String setting = System.getProperty("velmeren.api");
        return setting == null ? new String[]{"https://main.api.example", "https://backup.api.example"} : setting.split(",");
    }

}
