/*
 * Fetches the account's records from "history", sending the uid and the mode's name. In
 * PREFETCH_HISTORY mode, parsing also marks the account's stored UserState as fetched.
 */
package com.netease.mpay.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.netease.mpay.server.ServerUtils;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.model.HistoryRecord;
import com.netease.mpay.storage.model.UserState;
import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The account's history on the server ("records"): fetched ahead (PREFETCH_HISTORY, after which
 * the account's state needs it no more), or sent the user's state (UPLOAD_STATE).
 */
public class HistoryTask extends ApiTask<ArrayList<HistoryRecord>> {
    /**
     * An anonymous TypeToken subclass keeps the generic type, so Gson builds HistoryRecord objects
     * rather than raw maps.
     */
    private static final Type RECORDS = new TypeToken<ArrayList<HistoryRecord>>() {
    }.getType();
    private final String uid;
    private final Mode mode;

    public enum Mode {
        PREFETCH_HISTORY, UPLOAD_STATE
    }

    public HistoryTask(Context context, String gameId, String uid, Mode mode,
                       TaskCallback<ArrayList<HistoryRecord>> callback) {
        super(context, gameId, "history", RECORDS, callback);
        this.uid = uid;
        this.mode = mode;
        withAccount(uid).param("mode", mode.name());
    }

    @Override
    protected ArrayList<HistoryRecord> parse(JSONObject reply) {
        // The flag is saved before the records are read, so an empty reply still marks the history
        // fetched. UPLOAD_STATE leaves the stored state as it is.
        if (mode == Mode.PREFETCH_HISTORY) {
            AccountDatabase.UserStateStore states = new AccountDatabase(context, gameId).userStates();
            UserState state = states.get(uid);
            state.historyFetched = true;
            states.save(uid, state);
        }
        // When "records" is missing, String.valueOf gives "null", which Gson parses to null rather
        // than to an empty list.
        return ServerUtils.GSON.fromJson(String.valueOf(reply.optJSONArray("records")), RECORDS);
    }
}
