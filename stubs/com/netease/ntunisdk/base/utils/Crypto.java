/*
 * Stand-in for the UniSDK core's signing helpers (the host program), not this project's code. The
 * sign source is the method, the url's path and query, and the body; the signature is the
 * lower-case hex HMAC-SHA256 of it. The local client_sauth server checks it the same way.
 */
package com.netease.ntunisdk.base.utils;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    public static String getSignSrc(String method, String url, String body) throws Exception {
        return method + new URL(url).getFile() + body;
    }

    public static String hmacSHA256Signature(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
