// Stand-in for the web API behind HeaderHttpClient (the main and backup API hosts): a small HTTP
// server on 127.0.0.1 that answers getEnterRoomUrl, getRoomRecordList and getAppVersion from a
// data file (rooms.json beside this file), checking the Tk-Sign header the way UserSig makes it,
// the room's serial and its password.
package com.velmeren.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {

    /** The data file that ships beside this class. */
    public static final File ROOMS = new File("stubs/com/velmeren/api/rooms.json");
    /** Recordings per page of getRoomRecordList. */
    public static final int PAGE_SIZE = 10;
    /** The client key that signed requests are signed with. */
    private static final String CLIENT_KEY = "tk-ui";

    private final JSONObject data;
    private final HttpServer server;

    /** Reads the data file and starts serving on a free port of 127.0.0.1. */
    public ApiServer(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/client/ui/v1/", this::handle);
        server.start();
    }

    /** The base address to point the app at, e.g. "http://127.0.0.1:41234". */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            body = answer(exchange).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            body = ("{\"result\":400,\"msg\":\"bad request\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/getAppVersion")) {
            return result(0, "ok").put("data", data.getJSONObject("app"));
        }
        JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String serial = request.optString("serial");
        String sign = sign(serial + "&" + request.optString("userName") + "&" + request.optString("ts"));
        if (!sign.equals(exchange.getRequestHeaders().getFirst("Tk-Sign"))) {
            return result(4001, "bad signature");
        }
        JSONObject room = room(serial);
        if (room == null) {
            return result(4111, "no such room");
        }
        String password = room.optString("password");
        if (!password.isEmpty() && !password.equals(request.optString("userPwd"))) {
            return result(4002, "wrong password");
        }
        if (path.endsWith("/getEnterRoomUrl")) {
            return result(0, "ok").put("data", new JSONObject().put("roomType", room.getInt("roomType")));
        }
        if (path.endsWith("/getRoomRecordList")) {
            return result(0, "ok").put("data", recordings(room, request));
        }
        return result(404, "no such call");
    }

    /**
     * One page ("page", from 1) of the room's recordings, newest first; only those that start
     * within starttime..endtime (epoch seconds) when those are sent.
     */
    private JSONObject recordings(JSONObject room, JSONObject request) throws JSONException {
        long from = request.has("starttime") ? request.getLong("starttime") : Long.MIN_VALUE;
        long to = request.has("endtime") ? request.getLong("endtime") : Long.MAX_VALUE;
        JSONArray all = room.getJSONArray("recordings");
        List<JSONObject> matching = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject recording = new JSONObject(all.getJSONObject(i).toString());
            long start = recording.getLong("starttime");
            if (start >= from && start <= to) {
                matching.add(recording.put("serial", room.getString("serial")));
            }
        }
        matching.sort((a, b) -> Long.compare(b.optLong("starttime"), a.optLong("starttime")));
        int page = request.optInt("page", 1);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(page * PAGE_SIZE, matching.size()); i++) {
            list.put(matching.get(i));
        }
        return new JSONObject().put("list", list).put("page", page).put("total", matching.size());
    }

    private JSONObject room(String serial) throws JSONException {
        JSONArray rooms = data.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getString("serial").equals(serial)) {
                return rooms.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject result(int code, String msg) throws JSONException {
        return new JSONObject().put("result", code).put("msg", msg);
    }

    /** Lowercase hex of HMAC-SHA256 over the message, keyed with the client key. */
    private static String sign(String message) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(CLIENT_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
