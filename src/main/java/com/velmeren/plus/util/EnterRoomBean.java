package com.velmeren.plus.util;

/**
 * A room to join as the login page sends it: {"urlParam": {"host": ..., "serial": ..., ...}}.
 * A field the page leaves out reads as empty.
 */
public class EnterRoomBean {

    private UrlParam urlParam = new UrlParam();

    public UrlParam getUrlParam() {
        return urlParam;
    }

    public static class UrlParam {
        private String host = "";
        private String serial = "";
        private String nickname = "";
        private String server = "";
        private String userrole = "";
        private String userid = "";
        private String password = "";

        public String getHost() {
            return host;
        }

        public String getSerial() {
            return serial;
        }

        public String getNickname() {
            return nickname;
        }

        public String getServer() {
            return server;
        }

        public String getUserrole() {
            return userrole;
        }

        public String getUserid() {
            return userid;
        }

        public String getPassword() {
            return password;
        }
    }
}
