package com.netease.mcount;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the analytics SDK's counter: it keeps in memory what it is given and sends nothing.
 * Each event holds its parameters, the basic event info, "event", "transaction_id" and "user_id".
 */
public class MCounter {

    public boolean debugMode;
    public boolean mapFileEncryptInDebug;
    public String subAppKey;
    public String appChannel;
    public String loginChannel;
    public String configFile;
    public final List<MCountKeyData> keyData = new ArrayList<MCountKeyData>();
    public final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();

    private Map<String, String> basicEventInfo = new HashMap<String, String>();
    private String transactionId;
    private String userId;

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setMapFileEncryptInDebug(boolean encrypt) {
        mapFileEncryptInDebug = encrypt;
    }

    public void setSubAppKey(String subAppKey) {
        this.subAppKey = subAppKey;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }

    public void init(Context context, int mode, String configFile) {
        this.configFile = configFile;
    }

    public void addKeyData(MCountKeyData data) {
        keyData.add(data);
    }

    public void setBasicEventInfoMap(Map<String, String> info) {
        basicEventInfo = new HashMap<String, String>(info);
    }

    public void clearCurrentTransactionId() {
        transactionId = null;
    }

    public void startTransaction(Context context) {
        transactionId = UUID.randomUUID().toString();
    }

    public String getCurrentTransactionId() {
        return transactionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void logEvent(Context context, String name, Map<String, Object> params) {
        Map<String, Object> event = new HashMap<String, Object>(basicEventInfo);
        event.putAll(params);
        event.put("event", name);
        event.put("transaction_id", transactionId);
        event.put("user_id", userId);
        events.add(event);
    }
}
