package com.netease.mpay.stub;

import com.netease.mpay.server.ServerUtils;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in (see AccountServer) for the account server's calls of the URS pages and the OAuth page:
 * urs/related_mobiles (the mobile linked to an e-mail account), urs/sms_code (a code sent to it,
 * printed, or a confirmation dialog instead), login/urs_sms (the code, or the confirmed dialog's
 * auth_id), login/oauth (a code of the OAuth page), and that page: GET /oauth/authorize shows a
 * form for the account and password; POSTed a right one, it sends the browser to the return_url
 * with a one-time code.
 */
public class UrsHandlers {
    /** E-mails whose code request the server answers with a confirmation dialog (code 1020) instead of an SMS. */
    public final Set<String> confirmInstead = ConcurrentHashMap.newKeySet();
    /** The auth ids of the dialogs and the codes of the OAuth page, each good for one login of its user. */
    private final Map<String, AccountServer.User> grants = new ConcurrentHashMap<>();
    private final AccountServer server;

    private UrsHandlers(AccountServer server) {
        this.server = server;
    }

    public static UrsHandlers install(AccountServer server) {
        UrsHandlers urs = new UrsHandlers(server);
        server.handle("urs/related_mobiles", request -> {
            AccountServer.User user = server.findUser(request.optString("email"));
            JSONArray mobiles = new JSONArray();
            if (user != null && user.mobile != null) {
                mobiles.put(AccountServer.json("mobile", user.mobile));
            }
            return user == null ? AccountServer.error(1005, "No such account.") : AccountServer.json("mobiles", mobiles);
        });
        server.handle("urs/sms_code", request -> {
            AccountServer.User user = urs.linkedUser(request);
            if (user == null) {
                return AccountServer.error(1005, "The mobile is not linked to the account.");
            }
            if (urs.confirmInstead.contains(user.account)) {
                String authId = urs.grant(user);
                return AccountServer.json("code", 1020, "message", "Confirm the login instead.", "verification",
                        AccountServer.json("auth_id", authId, "title", "Confirm login", "message", "Log in as " + user.account + "?"));
            }
            server.issueCode(user.mobile);
            return new JSONObject();
        });
        server.handle("login/urs_sms", request -> {
            AccountServer.User user = urs.linkedUser(request);
            String authId = request.optString("auth_id");
            boolean right = user != null && (authId.isEmpty() ? server.checkCode(user.mobile, request.optString("code"))
                    : user == urs.grants.remove(authId));
            return right ? asType(server.login(user, request), 30) : AccountServer.error(1004, "The code is wrong.");
        });
        server.handle("login/oauth", request -> {
            AccountServer.User user = urs.grants.remove(request.optString("code"));
            return user == null ? AccountServer.error(1005, "The code is not valid.") : asType(server.login(user, request), 25);
        });
        server.httpServer().createContext("/oauth/authorize", urs::authorize);
        return urs;
    }

    private AccountServer.User linkedUser(JSONObject request) {
        AccountServer.User user = server.findUser(request.optString("email"));
        return user != null && request.optString("mobile").equals(user.mobile) ? user : null;
    }

    private String grant(AccountServer.User user) {
        String id = UUID.randomUUID().toString();
        grants.put(id, user);
        return id;
    }

    /** A login reply of this login type. */
    private static JSONObject asType(JSONObject reply, int loginType) throws JSONException {
        return reply.has("code") ? reply : reply.put("login_type", loginType);
    }

    private void authorize(HttpExchange exchange) throws IOException {
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> form = form(post ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery());
        String returnUrl = form.getOrDefault("return_url", "");
        String message = "true".equals(form.get("guest_bind")) ? "Bind the guest account" : "Log in";
        if (post) {
            AccountServer.User user = server.findUser(form.getOrDefault("account", ""));
            if (user != null && user.passwordHash.equals(ServerUtils.md5(form.getOrDefault("password", "")))) {
                exchange.getResponseHeaders().set("Location", returnUrl + (returnUrl.contains("?") ? "&" : "?") + "code=" + grant(user));
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            message = "The account or the password is wrong.";
        }
        byte[] body = ("<html><body><h1>" + message + "</h1><form method=\"post\" action=\"/oauth/authorize\">"
                + "<input type=\"hidden\" name=\"return_url\" value=\"" + returnUrl.replace("&", "&amp;").replace("\"", "&quot;")
                + "\"><input name=\"account\"><input name=\"password\" type=\"password\"><button>Authorize</button>"
                + "</form></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The fields of a query or a form body. */
    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
