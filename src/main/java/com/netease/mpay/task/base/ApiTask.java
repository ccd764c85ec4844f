package com.netease.mpay.task.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.Config;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerUtils;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.model.Account;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the account server: its parameters go as a JSON object by POST to
 * Config.serverUrl + "api/" + path on a worker thread, and the answer comes on the main thread.
 * A reply {"code":0,...} is parsed into T (a JSONObject stays as it is); any other code is an
 * error of the type that TaskCallback.ErrorType gives it, with the reply's message.
 */
public class ApiTask<T> {
    protected final Context context;
    protected final String gameId;
    protected final TaskCallback<T> callback;
    private final String path;
    private final Type replyType;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public ApiTask(Context context, String gameId, String path, Type replyType, TaskCallback<T> callback) {
        this.context = context;
        this.gameId = gameId;
        this.path = path;
        this.replyType = replyType;
        this.callback = callback != null ? callback : new TaskCallback<T>() {
        };
        param("game_id", gameId);
    }

    /** A null value is left out of the request. */
    public ApiTask<T> param(String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    /** Sends the uid and token of the stored account that key names: an account id or a login slot. */
    public ApiTask<T> withAccount(String key) {
        Account account = new AccountDatabase(context, gameId).accounts().resolve(key);
        return account == null ? this : param("uid", account.uid).param("token", account.token);
    }

    /** The task shows no progress of its own, so preparing and silencing it change nothing. */
    public ApiTask<T> prepare() {
        return this;
    }

    public ApiTask<T> silent() {
        return this;
    }

    public void execute() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject reply;
            try {
                reply = post();
            } catch (IOException | JSONException e) {
                reply = null;
            }
            final JSONObject answer = reply;
            main.post(() -> {
                if (answer == null) {
                    callback.onError(TaskCallback.ErrorType.ERR_NETWORK, context.getString(R.string.netease_mpay__err_network));
                } else {
                    onReply(answer);
                }
            });
        }, "mpay-" + path).start();
    }

    /** Runs on the main thread; a task whose server answers some codes in its own way overrides it. */
    protected void onReply(JSONObject reply) {
        int code = reply.optInt("code", -1);
        if (code == 0) {
            callback.onSuccess(parse(reply));
        } else {
            callback.onError(TaskCallback.ErrorType.fromCode(code), reply.optString("message"));
        }
    }

    @SuppressWarnings("unchecked")
    protected T parse(JSONObject reply) {
        return replyType == JSONObject.class ? (T) reply : ServerUtils.GSON.fromJson(reply.toString(), replyType);
    }

    private JSONObject post() throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.serverUrl + "api/" + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        return new JSONObject(body.toString("UTF-8"));
    }
}
