/*
 * Builds a form-encoded POST to the phone-binding server and runs it on a shared background pool.
 * The constructor fills in the game, channel, SDK version and, when a login exists, the user's
 * uid, token and ticket flag. execute sends the request off the main thread, turns the JSON reply
 * into an ApiResponse and hands it to the callback on the main thread. Subclasses pick the path
 * and override parse; the plain task asks for number_info and stores what the reply brings in
 * LinkConfig and the country code store.
 */
package com.netease.mobile.link.api;

import android.os.Handler;
import android.os.Looper;

import com.netease.mobile.link.LinkConstants;
import com.netease.mobile.link.MobileLink;
import com.netease.mobile.link.api.base.ApiResponse;
import com.netease.mobile.link.api.base.ResponseCallback;
import com.netease.mobile.link.api.model.YdNumberInfo;
import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.e.CountryCodeStore;
import com.netease.mobile.link.log.LinkLogger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A form POST to the phone-binding server (LinkConstants.mobileLinkHost), with the game and the
 * user, run off the main thread. The plain task asks for the number info.
 */
public class ApiTask<T> {

    /**
     * One cached pool serves every task, so concurrent requests each get a thread.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final String path;

    private final ResponseCallback<T> callback;

    private final HashMap<String, String> params = new HashMap<String, String>();

    public ApiTask(ResponseCallback<T> callback) {
        this("number_info", callback);
        // The hash is added after the shared params, so number_info carries the base fields plus
        // country_codes_hash.
        param("country_codes_hash", LinkConfig.getInstance().countryCodeHash);
    }

    protected ApiTask(String path, ResponseCallback<T> callback) {
        this.path = path;
        this.callback = callback;
        LinkConfig config = LinkConfig.getInstance();
        param("game_id", config.gameId);
        param("app_channel", config.appChannel);
        param("login_channel", config.loginChannel);
        param("sdk_ver", MobileLink.getVersion());
        // Without a login the uid, token and mpay_ticket fields are simply not sent.
        if (config.loginInfo != null) {
            param("uid", config.loginInfo.uid);
            param("token", config.loginInfo.getToken());
            param("mpay_ticket", config.loginInfo.mpayTicket ? "1" : "0");
        }
    }

    /**
     * A null value is left out.
     */
    public final ApiTask<T> param(String key, String value) {
        // Dropping nulls keeps URLEncoder.encode from ever receiving a null value in request.
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public final void execute() {
        // The handler is bound to the main looper whatever thread calls execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ApiResponse<T> response = request();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback always runs on the main thread, after request has returned.
                        callback.onResult(response);
                    }
                });
            }
        });
    }

    private ApiResponse<T> request() {
        ApiResponse<T> response = new ApiResponse<T>();
        try {
            StringBuilder body = new StringBuilder();
            // Field order follows HashMap iteration, not the order param was called.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            // mobileLinkHost is read when the request runs, so a host change affects tasks already
            // queued.
            HttpURLConnection connection = (HttpURLConnection) new URL(LinkConstants.mobileLinkHost + "/" + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            JSONObject reply = new JSONObject(bytes.toString("UTF-8"));
            response.message = reply.optString("message");
            // A reply without an integer code makes getInt throw, which ends in code -1.
            response.code = reply.getInt("code");
            // With any non-zero code, success stays at its default and data is never parsed.
            if (response.code == 0) {
                JSONObject data = reply.optJSONObject("data");
                // A reply with code 0 but no data object still reaches parse, with an empty
                // object.
                response.data = parse(data != null ? data : new JSONObject());
                response.success = true;
            }
        } catch (Exception e) {
            LinkLogger.logException(e);
            // This overwrites any code already read, so a parse failure after code 0 is also
            // reported as -1 without success.
            response.code = -1;
        }
        return response;
    }

    /**
     * Reads the reply's data, off the main thread. The number info also brings the one-tap
     * business id and, when the list changed, the country codes.
     */
    @SuppressWarnings("unchecked")
    protected T parse(JSONObject data) throws Exception {
        // These writes go into shared config and storage from the background thread, before the
        // callback runs.
        LinkConfig.getInstance().ydBusinessId = data.optString("yd_business_id");
        new CountryCodeStore().save(data.optJSONObject("country_codes"));
        return (T) new YdNumberInfo(data);
    }
}
