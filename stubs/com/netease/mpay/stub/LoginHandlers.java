package com.netease.mpay.stub;

import static com.netease.mpay.stub.AccountServer.error;
import static com.netease.mpay.stub.AccountServer.json;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account server's calls for the login screen, on the stand-in AccountServer (a sign-in
 * service that this code base does not hold): auth-token login with the privacy agreement and a
 * code sent to the account's mobile, mobile codes, the carrier's one-pass number and login, and
 * the removal of a stored account. A mobile belongs to the user whose User.mobile it is;
 * simMobile, set by a run, is the number of the device's SIM that one-pass login finds.
 */
public class LoginHandlers {
    /** The device's SIM number, on the CM network; null: the carrier finds none. */
    public String simMobile;
    /** A ticket of an auth-token login that waits for its code, and its user's uid. */
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    /** A one-pass token, used once, and its number. */
    private final Map<String, String> onePassTokens = new ConcurrentHashMap<>();

    public static LoginHandlers install(AccountServer server) {
        LoginHandlers calls = new LoginHandlers();
        server.handle("login/auth_token", request -> {
            String uid = server.authTokens.get(request.optString("auth_token"));
            if (uid == null) {
                return error(1005, "The auth token is not valid.");
            }
            if (!request.optBoolean("agreed")) {
                return error(1010, "Please agree to the privacy rule first.");
            }
            AccountServer.User user = server.users.get(uid);
            if (user.mobile == null) {
                return server.login(user, request);
            }
            String ticket = UUID.randomUUID().toString();
            calls.tickets.put(ticket, uid);
            return json("code", 1011, "message", "Please enter the code sent to your mobile.", "ticket", ticket,
                    "mobile", AccountServer.mask(user.mobile));
        });
        server.handle("verify_code/send", request -> {
            String ticket = request.optString("ticket");
            if (!calls.tickets.containsKey(ticket)) {
                return error(1005, "The ticket is not valid.");
            }
            server.issueCode(ticket);
            return json();
        });
        server.handle("login/verify_code", request -> {
            String uid = calls.tickets.get(request.optString("ticket"));
            if (uid == null) {
                return error(1005, "The ticket is not valid.");
            }
            if (!server.checkCode(request.optString("ticket"), request.optString("code"))) {
                return error(1004, "The code is wrong.");
            }
            calls.tickets.remove(request.optString("ticket"));
            return server.login(server.users.get(uid), request);
        });
        server.handle("mobile/code", request -> {
            String mobile = request.optString("mobile");
            server.issueCode(mobile);
            return json("registered", calls.userOf(server, mobile) != null, "verify_info", UUID.randomUUID().toString(),
                    "rule_url", server.url() + "rules/mobile_service");
        });
        server.handle("onepass/prefetch", request -> {
            if (calls.simMobile == null) {
                return json("enabled", false);
            }
            String token = UUID.randomUUID().toString();
            calls.onePassTokens.put(token, calls.simMobile);
            AccountServer.User owner = calls.userOf(server, calls.simMobile);
            return json("enabled", true, "info", AccountServer.mask(calls.simMobile), "carrier", "CM", "token", token,
                    "user_id", owner == null ? null : owner.uid);
        });
        // A mobile account logs in; an account of another type goes to the related login, with an auth token for it.
        server.handle("login/onepass", request -> {
            String mobile = calls.onePassTokens.remove(request.optString("token"));
            AccountServer.User user = mobile == null ? null : calls.userOf(server, mobile);
            if (user == null) {
                return error(1005, "This number cannot log in with one key.");
            }
            if (user.loginType == 7) {
                return server.login(user, request);
            }
            return json("mobile", mobile, "verify_info", UUID.randomUUID().toString(), "related_info", user.name,
                    "related_type", String.valueOf(user.loginType), "related_token", server.issueAuthToken(user));
        });
        server.handle("account/remove", request -> {
            if (server.sessionUser(request) == null) {
                return error(1001, "The login has expired.");
            }
            server.sessions.remove(request.optString("token"));
            return json();
        });
        return calls;
    }

    private AccountServer.User userOf(AccountServer server, String mobile) {
        for (AccountServer.User user : server.users.values()) {
            if (mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }
}
