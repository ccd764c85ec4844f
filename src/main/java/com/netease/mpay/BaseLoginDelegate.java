package com.netease.mpay;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.ErrorResult;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.intent.WebLinksIntentData;
import com.netease.mpay.server.response.AccountInfo;
import com.netease.mpay.storage.model.PlayInfo;
import com.netease.mpay.task.LinkTypes;
import com.netease.mpay.task.RuleTask;
import com.netease.mpay.task.base.TaskCallback;
import com.netease.mpay.view.page.PageOptions;
import com.netease.mpay.widget.AlertDialogHelper;
import com.netease.mpay.widget.Tracker;

import org.json.JSONObject;

/** A login screen or page: it ends with the result of a login, or with a cancel. */
public abstract class BaseLoginDelegate extends BaseController {
    private AlertDialogHelper alertDialogHelper;

    public BaseLoginDelegate(FragmentActivity activity) {
        super(activity);
    }

    /** A page that BindManager started answers its callback; any other result goes to onResultInternal. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult result) {
        if (!BindManager.getInstance().dispatchResult(activity, requestCode, resultCode, data, result)) {
            onResultInternal(requestCode, resultCode, data, result);
        }
    }

    protected void onResultInternal(int requestCode, int resultCode, Intent data, IntentResult result) {
        onResultInternal(result);
    }

    /** By default the screen ends with its child's result; a child closed without one changes nothing. */
    protected void onResultInternal(IntentResult result) {
        if (result != null) {
            intentData.finishWithResult(activity, result);
        }
    }

    /** The one code that the screens use is 1: the user cancelled. */
    protected void finishWithCode(int code) {
        intentData.dispatchResult(activity, new CancelResult());
    }

    protected void handleLoginSuccess(String token, AccountInfo accountInfo) {
        onResultInternal(new LoginResult(token, accountInfo));
    }

    /** 0 shows the screen; any other state (4: a stored account logging in again) hides it meanwhile. */
    protected void setViewState(int state) {
        activity.findViewById(android.R.id.content).setVisibility(state == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    protected void reopenLogin() {
        onResultInternal(ErrorResult.reload(null));
    }

    protected boolean isClosing() {
        return activity.isFinishing();
    }

    protected void openRule(String url) {
        ActivityNavigator.start(activity, ActivityNavigator.ActivityTarget.WebLinksActivity,
                new WebLinksIntentData(intentData.getSessionParams(), LinkTypes.LinkType.LINK_URL).setUrl(url), null, null);
    }

    protected void openRuleType(RuleTask.RuleType type) {
        new RuleTask(activity, intentData.getGameId(), type, new TaskCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reply) {
                openRule(reply.optString("url"));
            }

            @Override
            public void onError(ErrorType errorType, String message) {
                toast(message);
            }
        }).execute();
    }

    protected AlertDialogHelper getAlertDialogHelper() {
        if (alertDialogHelper == null) {
            alertDialogHelper = new AlertDialogHelper(activity);
        }
        return alertDialogHelper;
    }

    /** An expired login is told in a dialog, any other error in a toast; then next runs. */
    protected void handleError(TaskCallback.ErrorType type, String message, Runnable next) {
        if (type != null && type.isLoginExpired()) {
            getAlertDialogHelper().show(activity.getString(R.string.netease_mpay__err_login_expired_and_login_again));
        } else {
            toast(message);
        }
        if (next != null) {
            next.run();
        }
    }

    protected PageOptions createViewOptions(PlayInfo playInfo) {
        return new PageOptions(playInfo, DeviceUtils.isLandscape(activity));
    }

    protected void trackPage(String name) {
        Tracker.getInstance().logPage(activity, name);
    }

    /** Leaves the page with no result. */
    protected void goBack() {
        activity.finish();
    }

    protected void closePage() {
        onCancel();
    }
}
