package com.netease.mpay.stub;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account server stand-in's scan-code calls (part of the sign-in service stand-in): the
 * orders that a pay code shows ("mpay-pay:UID:ORDER", scan/info), and the QR codes of a login or
 * a payment that waits on another screen ("mpay-qr:CODE", qrcode/order). A run makes the codes.
 */
public class ScanHandlers {
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> qrCodes = new ConcurrentHashMap<>();

    public static ScanHandlers install(AccountServer server) {
        ScanHandlers scans = new ScanHandlers();
        server.handle("scan/info", request -> {
            JSONObject order = scans.orders.get(request.optString("target_token"));
            return order == null || !order.optString("uid").equals(request.optString("target_id"))
                    ? AccountServer.error(1005, "There is no such order.")
                    : AccountServer.json("order_id", request.optString("target_token"), "amount", order.opt("amount"));
        });
        server.handle("qrcode/order", request -> {
            JSONObject code = scans.qrCodes.get(request.optString("code"));
            return code == null ? AccountServer.error(1005, "The QR code has expired.") : code;
        });
        return scans;
    }

    /** A pay code of an order of amount cents for the account uid. */
    public String payCode(String uid, int amount) {
        String orderId = UUID.randomUUID().toString();
        orders.put(orderId, AccountServer.json("uid", uid, "amount", amount));
        return "mpay-pay:" + uid + ":" + orderId;
    }

    /** A QR code that logs in on the screen of the app with this key. */
    public String loginCode(String loginKey) {
        return qrCode(AccountServer.json("type", "QRCODE_LOGIN", "login_key", loginKey));
    }

    /** A QR code of an order of amount cents. */
    public String qrPayCode(int amount) {
        return qrCode(AccountServer.json("type", "QRCODE_PAY",
                "order", AccountServer.json("order_id", UUID.randomUUID().toString(), "amount", amount)));
    }

    private String qrCode(JSONObject reply) {
        String code = UUID.randomUUID().toString();
        qrCodes.put(code, reply);
        return "mpay-qr:" + code;
    }
}
