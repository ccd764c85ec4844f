/*
 * Local replacement of the douyin-link API server (a NetEase game server, not this project's
 * code), on 127.0.0.1 with a free port; point the plug-in at it with the host property
 * DOUYIN_LINK_SERVER_URL. It stands for one Douyin user on this device: authorize (through the
 * ByteDance stand-in) gets a one-time code from issueCode(), get_user_info exchanges only such a
 * code, get_cloud_game_code and get_user_info tie the game login (chl_sdk_json) to the user,
 * game_auth stores the user's will, which query_role_auth_result and query_role_bind_status
 * answer from. Bad input gets a non-zero code.
 */
package com.netease.ntunisdk.netease_douyinlink.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DouyinLinkServer {
    private static volatile DouyinLinkServer sRunning;

    private final HttpServer server;
    private final String openId = "ou_" + UUID.randomUUID();
    private final String unionId = "un_" + UUID.randomUUID();
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    private final Set<String> logins = ConcurrentHashMap.newKeySet();
    private volatile boolean agreed;

    private DouyinLinkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/douyin/", this::handle);
        server.start();
    }

    public static DouyinLinkServer start() throws IOException {
        sRunning = new DouyinLinkServer();
        return sRunning;
    }

    public void stop() {
        server.stop(0);
        sRunning = null;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String openId() {
        return openId;
    }

    /** A one-time code for the device's Douyin user; null when no server runs or user_info isn't asked. */
    public static String issueCode(String scopes) {
        DouyinLinkServer s = sRunning;
        if (s == null || !scopes.contains("user_info")) {
            return null;
        }
        String code = UUID.randomUUID().toString();
        s.codes.add(code);
        return code;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            reply = answer(exchange.getRequestURI().getPath(), read(exchange));
        } catch (JSONException e) {
            fail(reply, e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject read(HttpExchange exchange) throws IOException, JSONException {
        if ("POST".equals(exchange.getRequestMethod())) {
            return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONObject query = new JSONObject();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }

    private JSONObject answer(String path, JSONObject in) throws JSONException {
        JSONObject reply = new JSONObject();
        JSONObject data = new JSONObject();
        String login = in.optString("chl_sdk_json");
        String api = path.substring("/api/douyin/".length());
        if (in.optString("game_id").isEmpty() || !"ad".equals(in.optString("platform"))) {
            return fail(reply, "bad common params");
        } else if ("get_user_info".equals(api)) {
            if (!codes.remove(in.optString("code"))) {
                return fail(reply, "bad code");
            }
            if (!login.isEmpty()) {
                logins.add(login);
            }
            data.put("open_id", openId).put("union_id", unionId).put("access_token", UUID.randomUUID().toString());
        } else if ("get_cloud_game_code".equals(api)) {
            if (login.isEmpty() || in.optString("risk_info").isEmpty()) {
                return fail(reply, "no login or risk info");
            }
            logins.add(login);
            data.put("open_id", openId).put("game_code", UUID.randomUUID().toString());
        } else if ("game_auth".equals(api)) {
            if (!logins.contains(login) || !in.has("is_agree")) {
                return fail(reply, "unknown login");
            }
            agreed = in.getBoolean("is_agree");
        } else if (!openId.equals(in.optString("open_id"))) {
            return fail(reply, "unknown open_id");
        } else if ("query_role_auth_result".equals(api)) {
            data.put("is_agree", agreed);
        } else if ("query_role_bind_status".equals(api) && !in.optString("role_id").isEmpty()) {
            data.put("has_bound", agreed);
            data.put("manager_url", url() + "/douyin/manager?role_id=" + in.optString("role_id"));
        } else {
            return fail(reply, "bad request");
        }
        return reply.put("code", 0).put("data", data);
    }

    private static JSONObject fail(JSONObject reply, String msg) {
        try {
            return reply.put("code", 1).put("msg", msg);
        } catch (JSONException e) {
            return reply;
        }
    }
}
