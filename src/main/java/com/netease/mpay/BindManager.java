package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.ActivityNavigator.ActivityTarget;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.ErrorResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentData.CommonData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.UrsIntentData;
import com.netease.mpay.intent.UrsLoginIntentData;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.server.response.AccountInfo;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.model.Account;
import com.netease.mpay.storage.type.LoginTypes;
import com.netease.mpay.task.base.ApiTask;
import com.netease.mpay.task.base.TaskCallback;
import com.netease.mpay.task.base.TaskCallback.ErrorType;
import com.netease.mpay.widget.BroadcastHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the page of a login type and hands its result to the caller's callback. It also keeps
 * the launch data of every started screen (callbacks), under the key that the screen's Intent
 * carries.
 */
public class BindManager {
    private static final BindManager INSTANCE = new BindManager();
    public final Map<String, Object> callbacks = new HashMap<>();
    private final Map<String, ResultCallback> pending = new HashMap<>();

    public static BindManager getInstance() {
        return INSTANCE;
    }

    public interface ResultCallback {
        void onResult(int requestCode, int resultCode, Intent data, IntentResult result);
    }

    public static class LoginParams {
        public final int type;
        public final boolean fromIcon;
        public final boolean hasToken;
        public Account account;
        /** A token that the page may log in with. */
        public String token;
        /** The login slot; startLogin fills it from the caller's launch data. */
        public String userId;
        public boolean isGuestBind;
        /** A guest bind's game callback, which the page tells its result. */
        public MpayCallback callback;

        public LoginParams(int type, boolean fromIcon, boolean hasToken) {
            this.type = type;
            this.fromIcon = fromIcon;
            this.hasToken = hasToken;
        }

        public LoginParams withAccount(Account account) {
            this.account = account;
            return this;
        }

        public LoginParams withToken(String token) {
            this.token = token;
            return this;
        }
    }

    /** The page of each login type that has one. */
    private static ActivityTarget pageOf(int type) {
        switch (type) {
            case LoginTypes.URS:
                return ActivityTarget.UrsLoginActivity;
            case LoginTypes.URS_SMS:
                return ActivityTarget.UrsSmsLoginActivity;
            case LoginTypes.OAUTH:
                return ActivityTarget.OAuthLoginActivity;
            case LoginTypes.MOBILE:
                return ActivityTarget.MobileLoginActivity;
            case LoginTypes.MOBILE_VERIFY:
                return ActivityTarget.Mobile2LoginActivity;
            default:
                return null;
        }
    }

    /** The launch data of a login page. */
    private IntentData pageData(CommonData common, LoginParams params) {
        return params.type == LoginTypes.URS ? new UrsLoginIntentData(common, params) : new UrsIntentData(common, params);
    }

    /** A type without a page answers at once with an ErrorResult; a caller that the page data tells passes no callback. */
    public void startLogin(Activity activity, CommonData common, LoginParams params, int requestCode,
                           ResultCallback callback) {
        if (params.userId == null) {
            params.userId = common.getUserId();
        }
        ActivityTarget page = pageOf(params.type);
        if (page == null) {
            callback.onResult(requestCode, Activity.RESULT_CANCELED, null,
                    new ErrorResult(activity.getString(R.string.netease_mpay__page_unavailable)));
            return;
        }
        if (callback != null) {
            pending.put(key(activity, requestCode), callback);
        }
        ActivityNavigator.start(activity, page, pageData(common, params), null, requestCode);
    }

    /** Hands a page's result to the callback that waits for it; a page closed with no result is a cancel. */
    public boolean dispatchResult(Activity activity, int requestCode, int resultCode, Intent data, IntentResult result) {
        ResultCallback callback = pending.remove(key(activity, requestCode));
        if (callback == null) {
            return false;
        }
        callback.onResult(requestCode, resultCode, data, result != null ? result : new CancelResult());
        return true;
    }

    private static String key(Activity activity, int requestCode) {
        return System.identityHashCode(activity) + "/" + requestCode;
    }

    // login screen: a stored account's login again, its errors, and the bind page
    public interface ErrorCallback {
        void onHandled();
    }

    /** A login that its task saved goes to callback as a LoginResult. */
    public void handleLoginSuccess(Activity activity, CommonData common, String token, AccountInfo info, Object extra,
                                   int requestCode, ResultCallback callback) {
        callback.onResult(requestCode, Activity.RESULT_OK, null, new LoginResult(token, info));
    }

    /**
     * An expired login loses its token; an account in deletion or deleted leaves the store and the
     * screens are told by broadcast; then callback.
     */
    public void handleLoginError(Activity activity, CommonData common, ErrorType type, Account account, Object extra,
                                 int requestCode, ErrorCallback callback) {
        AccountDatabase.AccountStore accounts = new AccountDatabase(activity, common.getGameId()).accounts();
        if (type == ErrorType.ERR_LOGOUT) {
            accounts.removeLogin(account.id, account.token);
        } else if (type == ErrorType.ERR_ACCOUNT_IN_DELETION || type == ErrorType.ERR_ACCOUNT_HAS_BEEN_DELETED) {
            accounts.remove(account.id);
            BroadcastHelper.sendDeletionStatus(activity, type == ErrorType.ERR_ACCOUNT_IN_DELETION,
                    type == ErrorType.ERR_ACCOUNT_HAS_BEEN_DELETED);
        }
        callback.onHandled();
    }

    /** Opens the account page to bind the slot's account anew; its result comes to the activity. */
    public void startFlow(Activity activity, CommonData common, boolean guestBind, Object extra,
                          ActivityNavigator.ActivityOptions options, int requestCode) {
        LoginParams params = new LoginParams(LoginTypes.URS, false, false);
        params.userId = common.getUserId();
        params.isGuestBind = guestBind;
        ActivityNavigator.start(activity, ActivityTarget.UrsLoginActivity, pageData(common, params), options, requestCode);
    }

    /**
     * A ticket of the login of userId (a slot or an account id) for another service, from the
     * server. showProgress: the request shows no progress of its own (ApiTask).
     */
    public void getUserTicket(Activity activity, String gameId, String userId, boolean showProgress,
                              UserTicketCallback callback) {
        new ApiTask<JSONObject>(activity, gameId, "user/ticket", JSONObject.class, new TaskCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reply) {
                callback.onSuccess(reply.optString("ticket"));
            }

            @Override
            public void onFailure(ErrorType type, String message) {
                callback.onFailure(MpayApi.ErrorCode.convertErrCode(type), message);
            }
        }).withAccount(userId).execute();
    }
}
