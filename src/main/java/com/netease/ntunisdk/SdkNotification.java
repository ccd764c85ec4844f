/*
 * Turns JSON commands passed to extendFunc into download progress bars shown through
 * NotificationKitManager, and sends button clicks on those bars back as JSON through
 * extendFuncCall. initNotification sets up the kit once and stores each user's settings in
 * configMap, which updateNotification needs before it can register a bar for that user. Each
 * registered bar is a NotificationUnit in unitMap, and the kit reads its JSON through a listener
 * on each refresh. pauseNotification and closeNotification take a bar out of unitMap, and only
 * close (or a code 1 update) unregisters it. The login, order and manager methods do nothing here.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.sdk.notificationkit.NotificationConfig;
import com.netease.sdk.notificationkit.NotificationKitManager;
import com.netease.sdk.notificationkit.NotificationListener;
import com.netease.sdk.notificationkit.NotificationOnClickImp;

import java.util.HashMap;

import org.json.JSONObject;

public class SdkNotification extends SdkBase {
    private static final String TAG = "SdkNotification";
    private static final String VER = "1.2.2";
    private static final String CHANNEL = "notification";

    private Context mContext = null; //上下文变量
    /**
     * Keyed by user. An entry is written only on that user's first initNotification, so a later
     * init with other speedMode, freshInterval or withButton values leaves the first settings in
     * place.
     */
    private HashMap<String, ConfigUnit> configMap = new HashMap<>();
    /**
     * Keyed by bar id and holding only live bars; a paused or closed bar is not in it, so the next
     * update for that id builds a new unit.
     */
    private HashMap<String, NotificationUnit> unitMap = new HashMap<>();
    /**
     * Makes the ModulesManager and kit setup run only once per instance, on the first
     * initNotification that has a non-empty user.
     */
    private boolean hasInit = false;
    private boolean pause = false;

    public static final String moduleName = CHANNEL;

    public SdkNotification(Context context) {
        super(context);
        UniSdkUtils.d(TAG, "[" + TAG + " # " + TAG + "]");
        mContext = context;

        setFeature("INNER_MODE_SECOND_CHANNEL", true); // 二渠道
        setFeature("INNER_MODE_NO_PAY", true); // 没有支付功能
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public String getUniSDKVersion() {
        return VER;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void init(OnFinishInitListener onFinishInitListener) {
        UniSdkUtils.d(TAG, "[" + TAG + " # init]");

        // Reports init as finished at once; the kit itself is set up later, when an
        // initNotification command arrives.
        onFinishInitListener.finishInit(2);
    }

    @Override
    public void login() {}

    @Override
    public String getLoginSession() {
        // Reads the "SESSION" prop only when hasLogin() is true, and otherwise returns the fixed
        // text "not_login"; getLoginUid does the same with "UIN" and an empty string.
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    @Override
    public void logout() {
    }

    @Override
    public void upLoadUserInfo() {}

    @Override
    public void checkOrder(OrderInfo info) {}


    @Override
    public void openManager() {}


    @Override
    public void extendFunc(String msg) {
        // The base class handles msg first. Any exception below, including msg that is not valid
        // JSON, is caught and logged, so the caller gets no error back.
        super.extendFunc(msg);
        UniSdkUtils.i(TAG, "[" + TAG + " # extendFunc], extendFunc json:" + msg);
        try {
            JSONObject jsonObject = new JSONObject (msg);
            final String methodId = jsonObject.optString("methodId");
            final String user = jsonObject.optString("user");

            // Only this methodId is matched ignoring case, so "INITNOTIFICATION" is handled but
            // "UpdateNotification" is not. Any methodId that matches none of the four branches is
            // ignored without a log.
            if ("initNotification".equalsIgnoreCase(methodId)) {
                UniSdkUtils.i(TAG, "[" + TAG + " # extendFunc]" + ", call initNotification");

                if (TextUtils.isEmpty(methodId)) {
                    UniSdkUtils.e(TAG, "[" + TAG + " # extendFunc]" + ", methodId is empty");
                    return;
                } else if (TextUtils.isEmpty(user)) {
                    UniSdkUtils.e(TAG, "[" + TAG + " # extendFunc]" + ", user is empty");
                    return;
                } else if (!hasInit) {
                    hasInit = true;
                    //获取模块管理器
                    ModulesManager handle = ModulesManager.getInst();
                    //初始化模块管理器
                    handle.init(mContext);
                    NotificationKitManager.getInstance().initNotification(mContext);
                } else {
                    UniSdkUtils.i(TAG, "[" + TAG + " # init], Notification has init");
                }

                // Read on every init call but stored only when the user has no config yet.
                boolean withButton = jsonObject.optBoolean("withButton", false);
                if (!configMap.containsKey(user)) {
                    // Missing fields default to speedMode 1 and freshInterval 500. For example, a
                    // freshInterval of 200 is stored as 500, and 800 is kept as it is.
                    int speedMode = jsonObject.optInt("speedMode", 1);
                    long freshInterval = jsonObject.optInt("freshInterval", 500);
                    // refresh interval is at least 500 ms
                    if (freshInterval < 500L) {
                        freshInterval = 500L;
                    }
                    ConfigUnit configUnit = new ConfigUnit(speedMode, freshInterval, withButton);
                    configMap.put(user, configUnit);
                }

            } else if ("updateNotification".equals(methodId)) {
                UniSdkUtils.i(TAG, "[" + TAG + " # extendFunc]" + ", call updateNotification");

                if (TextUtils.isEmpty(methodId)) {
                    UniSdkUtils.e(TAG, "[" + TAG + " # extendFunc]" + ", methodId is empty");
                    return;
                } else if (TextUtils.isEmpty(user)) {
                    UniSdkUtils.e(TAG, "[" + TAG + " # extendFunc]" + ", user is empty");
                    return;
                }


                // Each id is its own bar, so one user's config can back several bars with
                // different ids.
                final String id = jsonObject.optString("id");
                if (TextUtils.isEmpty(id)) {
                    UniSdkUtils.e(TAG, "[" + TAG + " # extendFunc]" + ", id is empty");
                    return;
                }

                final NotificationUnit notificationUnit;
                // The first update for an id builds the unit, its listener and its click handler.
                // Later updates reuse the stored unit and only change its data.
                if (!unitMap.containsKey(id)) {
                    notificationUnit = new NotificationUnit(id);

                    // The listener hands the kit the unit's own JSON object under the unit's lock,
                    // so the writes further down reach the bar on its next refresh without
                    // registering it again.
                    NotificationListener listener = new NotificationListener() {
                        @Override
                        public JSONObject onReceiveData() {
                            synchronized (notificationUnit) {
                                return notificationUnit.receiveDataJson;
                            }
                        }

                        @Override
                        public void onSendData(JSONObject jsonObject) {
                        }
                    };

                    // Built with the current methodId, so its callbacks always carry
                    // "updateNotification" together with the user and the bar id.
                    NotificationOnClick notificationOnClick = new NotificationOnClick(methodId, user, id);
                    if (configMap.containsKey(user)) {
                        ConfigUnit configUnit = configMap.get(user);
                        notificationUnit.config = new NotificationConfig(configUnit.speedMode, configUnit.freshInterval, id);
                        // a bar paused under this id is still registered with the kit
                        NotificationKitManager.getInstance().unregisterNotificationBarListener(id);
                        if (configUnit.withButton) {
                            UniSdkUtils.i(TAG, "[" + TAG + " # extendFunc]" + ", registerNotificationBarListener withButton");
                            NotificationKitManager.getInstance().registerNotificationBarListener(notificationUnit.config, listener, notificationOnClick);
                        } else {
                            UniSdkUtils.i(TAG, "[" + TAG + " # extendFunc]" + ", registerNotificationBarListener");
                            NotificationKitManager.getInstance().registerNotificationBarListener(notificationUnit.config, listener);
                        }
                        unitMap.put(id, notificationUnit);
                    } else {
                        UniSdkUtils.e(TAG, "[" + TAG + " # extendFunc]" + ", The user does not exist. Please call initNotification use the user.");
                    }
                } else {
                    notificationUnit = unitMap.get(id);
                }

                // Missing fields are stored as code 0, bytes and size -1, and user_speed "-1B".
                int code = jsonObject.optInt("code", 0);
                notificationUnit.receiveDataJson.put("bytes", jsonObject.optLong("bytes", -1));
                notificationUnit.receiveDataJson.put("size", jsonObject.optLong("size", -1));
                notificationUnit.receiveDataJson.put("code", code);
                notificationUnit.receiveDataJson.put("user_speed", jsonObject.optString("user_speed", "-1B"));

                // code 1: download complete
                if (1 == code) {
                    // For example, {"methodId":"updateNotification","user":"a","id":"d1","code":1}
                    // first stores the final data and then unregisters bar d1 and removes it from
                    // unitMap.
                    closeNotification(jsonObject);
                }

            } else if ("pauseNotification".equals(methodId)) {
                UniSdkUtils.i(TAG, "[" + TAG + " # extendFunc]" + ", call pauseNotification");
                final String id = jsonObject.optString("id");
                if (TextUtils.isEmpty(id)) {
                    UniSdkUtils.e(TAG, "[" + TAG + " # extendFunc]" + ", id is empty");
                    return;
                } else if (!unitMap.containsKey(id)) {
                    UniSdkUtils.e(TAG, "[" + TAG + " # extendFunc]" + ", Progress bar does not exist, id:" + id);
                    return;
                } else {
                    NotificationUnit notificationUnit = unitMap.get(id);
                    notificationUnit.receiveDataJson.put("bytes", jsonObject.optLong("bytes", -1));
                    notificationUnit.receiveDataJson.put("size", jsonObject.optLong("size", -1));
                    // code 3: paused
                    notificationUnit.receiveDataJson.put("code", 3);
                    notificationUnit.receiveDataJson.put("user_speed", jsonObject.optString("user_speed", "-1B"));
                    // Only the map entry is dropped and the listener stays registered, so the
                    // kit's listener keeps returning this unit's JSON with code 3 and the bar
                    // shows the pause. A later updateNotification with the same id unregisters it
                    // and registers a new unit; a later closeNotification unregisters it.
                    unitMap.remove(id);
                }

            } else if ("closeNotification".equals(methodId)) {
                UniSdkUtils.i(TAG, "[" + TAG + " # extendFunc]" + ", call closeNotification");
                closeNotification(jsonObject);
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "[" + TAG + " # extendFunc]" + ", extendFunc, Exception:" + e.toString());
        }
    }

    /**
     * This unregisters the bar with the config it was registered with and removes it from unitMap.
     * An empty id is only logged; an unknown one (a paused bar) is unregistered by its name.
     */
    private void closeNotification(JSONObject jsonObject) {
        // Reads only "id", so the whole update JSON can be passed in unchanged.
        final String id = jsonObject.optString("id");
        if (TextUtils.isEmpty(id)) {
            UniSdkUtils.e(TAG, "id is empty");
            return;
        } else if (!unitMap.containsKey(id)) {
            UniSdkUtils.e(TAG, "[" + TAG + " # closeNotification], Progress bar does not exist, id:" + id);
            NotificationKitManager.getInstance().unregisterNotificationBarListener(id);
            return;
        } else {
            NotificationUnit notificationUnit = unitMap.get(id);
            // A live bar is unregistered by the NotificationConfig object it was registered with,
            // while a bar missing from unitMap is unregistered by its id string.
            NotificationKitManager.getInstance().unregisterNotificationBarListener(notificationUnit.config);
            unitMap.remove(id);
        }
    }

    /** One user's settings, from the user's first initNotification. */
    static class ConfigUnit {
        /**
         * Copied into each new bar's NotificationConfig when that bar is first registered.
         */
        final int speedMode;
        final long freshInterval;
        final boolean withButton;

        ConfigUnit(int speedMode, long freshInterval, boolean withButton) {
            this.speedMode = speedMode;
            this.freshInterval = freshInterval;
            this.withButton = withButton;
        }
    }

    /** One progress bar (kept in unitMap under its id): the data the kit reads and its config. */
    static class NotificationUnit {
        /**
         * Final and created along with the unit, so the listener and every update share the same
         * object. Its keys are bytes, size, code and user_speed.
         */
        final JSONObject receiveDataJson = new JSONObject();
        /**
         * Set only when the user had a config and the bar was registered.
         */
        NotificationConfig config;

        NotificationUnit(String id) {
        }
    }

    /**
     * An inner class so that its callbacks can call extendCallback on the SdkNotification that
     * created it.
     */
    class NotificationOnClick implements NotificationOnClickImp {
        public String methodId;
        public String user;
        public String id;

        NotificationOnClick (String methodId, String user, String id) {
            this.methodId = methodId;
            this.user = user;
            this.id = id;
        }

        @Override
        public void continueDonwload() {
            // The click is only passed on as the action "continue" or "pause". The unit's data
            // stays as it is until the game sends its next command.
            extendCallback(methodId, user, id, "continue");
        }

        @Override
        public void pauseDownload() {
            extendCallback(methodId, user, id, "pause");
        }
    }

    /**
     * Sends, for example, {"methodId":"updateNotification","user":"a","id":"d1","action":"pause"}
     * through extendFuncCall. An exception while building or sending the JSON is printed and
     * logged and is not rethrown.
     */
    public void extendCallback(String methodId, String user, String id, String action) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", methodId);
            jsonObject.put("user", user);
            jsonObject.put("id", id);
            jsonObject.put("action", action);
            extendFuncCall(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.e(TAG, "[" + TAG + " # extendCallback], Exception : " + e.toString());
        }
    }
}
