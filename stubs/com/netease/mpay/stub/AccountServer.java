package com.netease.mpay.stub;

import com.netease.mpay.server.ServerUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account server, a sign-in service that this code base does not hold: a plain
 * local server (the JDK's HttpServer on 127.0.0.1, on a free port) that keeps its users, sessions
 * and codes in memory for one run. Every call is POST /api/PATH with a JSON body, answered
 * {"code":0,...} or {"code":N,"message":...}, with the codes of TaskCallback.ErrorType; passwords
 * come as ServerUtils.md5 gives them.
 *
 * The sign-in calls are here (password login, auth-token login, refresh, rules). A screen group
 * adds its own calls in a file of its own, with handle(path, handler), and a run that needs them
 * installs that group after start(). A run points the SDK at the server with
 * Config.serverUrl = server.url().
 */
public class AccountServer {
    public interface Handler {
        JSONObject handle(JSONObject request) throws JSONException;
    }

    public static class User {
        public final String uid;
        public final String account;
        final String passwordHash;
        public String name;
        public String mobile;
        public int loginType = 1;
        public boolean verified = true;
        public boolean mobileVerified;
        public boolean realnameVerified;
        /** A run sets these to have every login of the account refused as in deletion or deleted. */
        public boolean inDeletion;
        public boolean deleted;
        /** A guest's: the uid of the account that it was bound to. */
        public String boundTo;
        /** The person the account belongs to: each user's own unless a run sets it. */
        public String personId;
        public String avatarUrl;
        public boolean depositLimited;
        public boolean depositAllowed;

        User(String uid, String account, String password) {
            this.uid = uid;
            this.account = account;
            this.name = account;
            this.personId = "person-" + uid;
            this.passwordHash = ServerUtils.md5(password);
        }
    }

    /**
     * A game's settings, which a run sets and every login reply carries: appConfig has AppConfig's
     * fields by their JSON names, among them login_modes ([{"type":N,"guest_warning":...}]; none:
     * the SDK's own modes), and userCenter has UserCenterConfig's.
     */
    public class Game {
        public final JSONObject appConfig = new JSONObject();
        public final JSONObject userCenter = json("forum_url", url() + "forum", "prefetch_history", true);
    }

    /** Each call received: its path, a space, its JSON body. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer http;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final Map<String, String> authTokens = new ConcurrentHashMap<>();
    private final Map<String, Game> games = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private AccountServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/", this::serve);
        handle("login/password", request -> {
            if (request.optString("account").isEmpty() || request.optString("password").isEmpty()) {
                return error(1005, "Account and password are required.");
            }
            User user = findUser(request.optString("account"));
            if (user == null || !user.passwordHash.equals(request.optString("password"))) {
                return error(1006, "The account or the password is wrong.");
            }
            if (request.optBoolean("guest_bind")) {
                // the guest is named by its session
                User guest = sessionUser(request);
                if (guest == null) {
                    return error(1001, "The guest's login has expired.");
                }
                guest.boundTo = user.uid;
            }
            return login(user, request);
        });
        handle("login/auth_token", request -> {
            String uid = authTokens.get(request.optString("auth_token"));
            return uid == null ? error(1005, "The auth token is not valid.") : login(users.get(uid), request);
        });
        handle("login/refresh", request -> {
            User user = sessionUser(request);
            if (user == null) {
                return error(1001, "The login has expired.");
            }
            sessions.remove(request.optString("token"));
            return login(user, request);
        });
        handle("rules", request -> json("url", url() + "rules/" + request.optString("type").toLowerCase()));
    }

    public static AccountServer start() throws IOException {
        AccountServer server = new AccountServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL, for Config.serverUrl. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The HTTP server itself, for a group that serves pages besides the calls. */
    public HttpServer httpServer() {
        return http;
    }

    /** Adds (or replaces) the call at POST /api/path. */
    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** The settings of the game with this id. */
    public Game game(String gameId) {
        return games.computeIfAbsent(gameId, id -> new Game());
    }

    /** A user for this run, with a uid the server makes. */
    public User register(String account, String password) {
        User user = new User(String.valueOf(100000000 + random.nextInt(900000000)), account, password);
        users.put(user.uid, user);
        return user;
    }

    public User findUser(String account) {
        for (User user : users.values()) {
            if (user.account.equals(account)) {
                return user;
            }
        }
        return null;
    }

    /** A token that logs the user in once given to login/auth_token. */
    public String issueAuthToken(User user) {
        String token = newToken();
        authTokens.put(token, user.uid);
        return token;
    }

    /** A new random six-digit code for target (a mobile, an e-mail, a ticket), printed and kept for codeFor. */
    public String issueCode(String target) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target, code);
        System.out.println("[AccountServer] code for " + target + ": " + code);
        return code;
    }

    public String codeFor(String target) {
        return codes.get(target);
    }

    /** A right code is used up. */
    public boolean checkCode(String target, String code) {
        return code != null && codes.remove(target, code);
    }

    /** The user whose session the request's uid and token are, or null. */
    public User sessionUser(JSONObject request) {
        String uid = sessions.get(request.optString("token"));
        return uid != null && uid.equals(request.optString("uid")) ? users.get(uid) : null;
    }

    /**
     * A new session for the user, as the reply to the login request, with the settings of the
     * request's game; refused while the account is in deletion or deleted.
     */
    public JSONObject login(User user, JSONObject request) {
        if (user.deleted) {
            return error(1003, "The account has been deleted.");
        }
        if (user.inDeletion) {
            return error(1002, "The account is being deleted.");
        }
        String token = newToken();
        sessions.put(token, user.uid);
        Game game = game(request.optString("game_id"));
        String encoded = Base64.getEncoder().encodeToString(user.account.getBytes(StandardCharsets.UTF_8));
        return json("uid", user.uid, "token", token, "session_key", newToken(), "name", user.name,
                "login_type", user.loginType, "verified", user.verified, "mobile_verified", user.mobileVerified,
                "realname_verified", user.realnameVerified, "masked_mobile", mask(user.mobile),
                "encoded_account", encoded, "person_id", user.personId, "mobile_enabled", !user.mobileVerified,
                "avatar_url", user.avatarUrl, "deposit_limited", user.depositLimited, "deposit_allowed", user.depositAllowed,
                "app_config", game.appConfig, "user_center_config", game.userCenter);
    }

    public static JSONObject error(int code, String message) {
        return json("code", code, "message", message);
    }

    /** A JSON object of key, value, key, value... */
    public static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    static String mask(String mobile) {
        return mobile == null || mobile.length() < 7 ? null
                : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    private String newToken() {
        return new BigInteger(128, random).toString(16);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            requests.add(path + " " + request);
            Handler handler = handlers.get(path);
            reply = handler == null ? error(404, "No call " + path) : handler.handle(request);
            if (!reply.has("code")) {
                reply.put("code", 0);
            }
        } catch (JSONException e) {
            reply = error(400, String.valueOf(e.getMessage()));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
