package com.netease.mpay.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.netease.mpay.stub.AccountServer.json;

/**
 * The stand-in account server's calls for the user centre and the mobile-link proxy (see
 * AccountServer); a run installs them after AccountServer.start(). Every call needs the session
 * of the request's uid and token, and answers 1001 without it. For one run it keeps each user's
 * related-login switch and the states uploaded to each user's history; a mobile that a social
 * login reported becomes the user's (User.mobile).
 */
public class UserCenterHandlers {
    /** The entries that every account gets; a guest (login type 2) gets guest_bind first. */
    private static final String[] ENTRIES = {"forum", "mail", "deposit", "qrcode", "bind_mobile", "help", "logout", "feedback"};
    private final AccountServer server;
    private final Map<String, Boolean> relatedLogin = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> histories = new ConcurrentHashMap<>();

    private interface Call {
        JSONObject answer(AccountServer.User user, JSONObject request) throws JSONException;
    }

    private UserCenterHandlers(AccountServer server) {
        this.server = server;
    }

    public static UserCenterHandlers install(AccountServer server) {
        UserCenterHandlers calls = new UserCenterHandlers(server);
        calls.install();
        return calls;
    }

    /** Ends the user's sessions, as the server does when a login expires. */
    public void expire(AccountServer.User user) {
        server.sessions.values().removeIf(user.uid::equals);
    }

    private void session(String path, Call call) {
        server.handle(path, request -> {
            AccountServer.User user = server.sessionUser(request);
            return user == null ? AccountServer.error(1001, "The login has expired.") : call.answer(user, request);
        });
    }

    private boolean relatedLoginOn(AccountServer.User user) {
        return relatedLogin.getOrDefault(user.uid, false);
    }

    private JSONArray history(AccountServer.User user) {
        return histories.computeIfAbsent(user.uid, uid -> new JSONArray());
    }

    private void install() {
        session("user_center", (user, request) -> {
            JSONArray entries = new JSONArray();
            if (user.loginType == 2) {
                entries.put(json("id", "guest_bind", "title", "Bind account"));
            }
            for (String id : ENTRIES) {
                entries.put(json("id", id, "title", id.replace('_', ' '), "url", server.url() + "uc/" + id));
            }
            // the mail entry is marked until the user's state was uploaded after reading it
            return json("entries", json("entries", entries), "entry_states", json("states", json("mail", history(user).length() == 0 ? 1 : 0)),
                    "config", server.game(request.optString("game_id")).userCenter);
        });
        session("history", (user, request) -> {
            if ("UPLOAD_STATE".equals(request.optString("mode"))) {
                history(user).put(json("state", "read", "time", System.currentTimeMillis()));
            }
            return json("records", history(user));
        });
        session("realname/status", (user, request) -> json("adult", user.realnameVerified, "realname_required", !user.realnameVerified));
        session("related_login/status", (user, request) -> json("related_login_on", relatedLoginOn(user), "mobile_enabled", !user.mobileVerified));
        session("related_login/guide", (user, request) -> {
            // no guide once related login is on; the switch to a user with a verified mobile; else a skippable link guide
            int type = relatedLoginOn(user) ? 0 : user.mobileVerified ? 3 : 2;
            return json("id", "related_login_" + type, "guide_type", type, "guide_timestamp", System.currentTimeMillis(), "skip_time", 3);
        });
        session("related_login/update", (user, request) -> {
            relatedLogin.put(user.uid, request.optBoolean("on"));
            return json("status", relatedLoginOn(user) ? 1 : 0);
        });
        session("user/ticket", (user, request) -> json("ticket", server.issueAuthToken(user)));
        session("snsapi/mobile", (user, request) -> {
            user.mobile = request.optString("mobile");
            return json();
        });
        // a mobile login whose mobile is not verified must log in again before a deposit
        session("deposit/check", (user, request) -> json("relogin", user.loginType == 7 && !user.mobileVerified));
    }
}
