/*
 * Local replacement for the client_sauth server (the account server's sign-in check), not this
 * project's code. A JDK HttpServer on 127.0.0.1 with a free port: it checks a POST's X-Client-Sign
 * with the shared key and the same sign layout (Crypto), and answers a good request with
 * {"code":200,"unisdk_login_json":base64({"token":...})} and a token it makes; a bad sign or a body
 * that is no JSON object gets code 403 or 400. Point the UNISDK_JF_GAS3_URL property at url().
 */
package com.netease.ntunisdk.localserver;

import com.netease.ntunisdk.base.utils.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public class ClientSauthServer {
    private final String key;
    private HttpServer server;
    /** The last request body that passed the sign check, and the token it was given. */
    public volatile JSONObject lastRequest;
    public volatile String lastToken;

    public ClientSauthServer(String key) {
        this.key = key;
    }

    public String start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/client_sauth", this::handle);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply = "{\"code\":400}";
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String src = Crypto.getSignSrc(exchange.getRequestMethod(), url() + exchange.getRequestURI(), body);
            if (!Crypto.hmacSHA256Signature(key, src).equals(exchange.getRequestHeaders().getFirst("X-Client-Sign"))) {
                reply = "{\"code\":403}";
            } else {
                JSONObject request = new JSONObject(body);
                String token = UUID.randomUUID().toString();
                String loginJson = new JSONObject().put("token", token).toString();
                reply = new JSONObject().put("code", 200).put("unisdk_login_json",
                        Base64.getEncoder().encodeToString(loginJson.getBytes(StandardCharsets.UTF_8))).toString();
                lastRequest = request;
                lastToken = token;
            }
        } catch (Exception e) {
            // the reply stays code 400
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }
}
