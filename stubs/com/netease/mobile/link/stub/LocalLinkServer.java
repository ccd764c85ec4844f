package com.netease.mobile.link.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for the phone-binding server, and for the carrier's one-tap check of the device's
 * number, on 127.0.0.1 at a free port (point LinkConstants.mobileLinkHost at url()). It keeps each
 * user's mobile in memory. SMS codes are random: each is printed and kept as lastSmsCode().
 */
public class LocalLinkServer {

    /**
     * A user's mobile; bindStatus takes LoginInfo's values.
     */
    public static class User {
        public int bindStatus;
        public String linkMobile = "";
        public String historyMobile = "";
        public boolean needReverify;
        public int loginType;
        /** With bindStatus 3: the mobile linked to the role. */
        public String roleMobile = "";
        /** The ticket that allows a forced update. */
        public String updateTicket;
        String token;
        final HashMap<String, String> codes = new HashMap<String, String>();
        final HashMap<String, String> verifyTickets = new HashMap<String, String>();
    }

    /** The device and the carrier: what one-tap allows and the device's own number. */
    public boolean ydSupported;
    public boolean ydAvailable;
    public boolean roleUpgradeEnabled;
    public String deviceNumber = "";

    private final String businessId = UUID.randomUUID().toString();
    private final JSONArray zones = new JSONArray();
    private final String zonesHash;
    private final HashMap<String, User> users = new HashMap<String, User>();
    private final HashMap<String, String> ydTokens = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private String lastSmsCode;
    private int failCode;
    private String failMessage;

    public LocalLinkServer() throws IOException, JSONException {
        String[][] countries = {{"China", "86"}, {"Hong Kong", "852"}, {"Japan", "81"}, {"United States", "1"}};
        for (String[] country : countries) {
            zones.put(new JSONObject().put("name", country[0]).put("code", country[1]));
        }
        zonesHash = Integer.toHexString(zones.toString().hashCode());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply;
                try {
                    reply = answer(exchange.getRequestURI().getPath().substring(1), form(exchange.getRequestBody()))
                            .toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized User user(String uid) {
        User user = users.get(uid);
        if (user == null) {
            user = new User();
            users.put(uid, user);
        }
        return user;
    }

    public synchronized String lastSmsCode() {
        return lastSmsCode;
    }

    /**
     * The next request, whatever it is, gets this code: 3 (refused) or 4006 (log in again), say.
     */
    public synchronized void failNext(int code, String message) {
        failCode = code;
        failMessage = message;
    }

    private static HashMap<String, String> form(InputStream in) throws IOException {
        HashMap<String, String> params = new HashMap<String, String>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static JSONObject reply(int code, String message, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("data", data);
    }

    private static String mask(String mobile) {
        return mobile.length() < 8 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /**
     * A right code is used up; a wrong one may be tried again.
     */
    private static boolean codeMatches(User user, String mobile, String code) {
        if (mobile == null || code == null || !code.equals(user.codes.get(mobile))) {
            return false;
        }
        user.codes.remove(mobile);
        return true;
    }

    private synchronized JSONObject answer(String path, HashMap<String, String> params) throws JSONException {
        JSONObject data = new JSONObject();
        if (failCode != 0) {
            int code = failCode;
            failCode = 0;
            return reply(code, failMessage, null);
        }
        String uid = params.get("uid");
        String token = params.get("token");
        if (uid == null || token == null) {
            return reply(4006, "Please log in again", null);
        }
        User user = user(uid);
        if ("number_info".equals(path)) {
            data.put("yd_supported", ydSupported).put("yd_available", ydAvailable).put("yd_business_id", businessId)
                    .put("role_upgrade_enabled", roleUpgradeEnabled);
            if (!zonesHash.equals(params.get("country_codes_hash"))) {
                data.put("country_codes", new JSONObject().put("hash", zonesHash).put("zones", zones));
            }
            return reply(0, "", data);
        } else if ("report".equals(path)) {
            user.token = UUID.randomUUID().toString();
            return reply(0, "", data.put("bind_status", user.bindStatus)
                    .put("link_mobile", mask(user.bindStatus == 3 ? user.roleMobile : user.linkMobile))
                    .put("history_mobile", mask(user.historyMobile)).put("need_reverify", user.needReverify)
                    .put("login_type", user.loginType).put("token", user.token).put("link_enabled", true));
        } else if ("yd_auth".equals(path)) {
            if (!ydSupported || deviceNumber.isEmpty() || !businessId.equals(params.get("business_id")) || params.get("one_pass_key") == null) {
                return reply(1004, "One-tap is not available", null);
            }
            String ydToken = UUID.randomUUID().toString();
            ydTokens.put(ydToken, deviceNumber);
            return reply(0, "", data.put("pre_num", mask(deviceNumber)).put("phone_type", "mobile").put("yd_token", ydToken));
        }
        // the rest takes the session token that the report gave
        if (!token.equals(user.token)) {
            return reply(4006, "Please log in again", null);
        }
        String target = params.get("target");
        String mobile = "linked".equals(target) ? user.linkMobile : "history".equals(target) ? user.historyMobile : params.get("mobile");
        if ("send_sms".equals(path)) {
            if (mobile == null || mobile.isEmpty()) {
                return reply(1001, "Enter a phone number", null);
            }
            lastSmsCode = String.format("%06d", random.nextInt(1000000));
            user.codes.put(mobile, lastSmsCode);
            System.out.println("LocalLinkServer: SMS code for " + mobile + ": " + lastSmsCode);
            return reply(0, "", data);
        } else if ("verify_sms".equals(path)) {
            if (!codeMatches(user, mobile, params.get("code"))) {
                return reply(1002, "Wrong code", null);
            }
            if (mobile.equals(user.linkMobile)) {
                user.needReverify = false;
            }
            String ticket = UUID.randomUUID().toString();
            user.verifyTickets.put(ticket, mobile);
            return reply(0, "", data.put("verify_ticket", ticket));
        } else if ("bind".equals(path) || "update".equals(path)) {
            if (params.containsKey("yd_token")) {
                mobile = ydTokens.remove(params.get("yd_token"));
            } else if (params.containsKey("verify_ticket")) {
                mobile = user.verifyTickets.remove(params.get("verify_ticket"));
            } else if (!codeMatches(user, mobile, params.get("code"))) {
                mobile = null;
            }
            if (mobile == null) {
                return reply(1002, "Wrong code", null);
            }
            if (params.containsKey("update_ticket") && !params.get("update_ticket").equals(user.updateTicket)) {
                return reply(1003, "The update ticket is not valid", null);
            }
            if (!user.linkMobile.isEmpty() && !user.linkMobile.equals(mobile)) {
                user.historyMobile = user.linkMobile;
            }
            user.linkMobile = mobile;
            user.bindStatus = 1;
            user.needReverify = false;
            return reply(0, "", data.put("link_mobile", mask(mobile)));
        } else if ("unbind".equals(path)) {
            if (!user.linkMobile.equals(user.verifyTickets.remove(params.get("verify_ticket")))) {
                return reply(1002, "Verify the linked phone first", null);
            }
            user.historyMobile = user.linkMobile;
            user.linkMobile = "";
            user.bindStatus = 0;
            return reply(0, "", data);
        } else if ("role_upgrade".equals(path)) {
            if (user.bindStatus != 3) {
                return reply(1005, "The role has no linked phone", null);
            }
            user.linkMobile = user.roleMobile;
            user.bindStatus = 1;
            return reply(0, "", data.put("link_mobile", mask(user.linkMobile)));
        }
        return reply(404, "Unknown request", null);
    }
}
