/*
 * Runs a scan-code screen from start to end. onCreate reads the login key and scan target from the
 * intent data, opens the game's AccountDatabase and shows a progress layout; then
 * dispatchScanResult branches on the target's type. Each branch either starts a follow-up activity
 * with a request code (1 for QR login, 2 for QR or confirm pay, 3 for web pay), whose result comes
 * back through onActivityResult, or ends through finishWithResult. finishWithResult finishes the
 * activity, may call the logout callback, and reports a numeric code to the finish callback. The
 * fields set in onCreate are read by every later step, so they must be filled before dispatch.
 */
package com.netease.mpay.codescanner;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityNavigator;
import com.netease.mpay.ActivityNavigator.ActivityTarget;
import com.netease.mpay.BaseController;
import com.netease.mpay.DeviceUtils;
import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.User;
import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.model.Account;
import com.netease.mpay.storage.model.AppConfig;
import com.netease.mpay.storage.model.UserInfo;
import com.netease.mpay.task.QrCodeOrderTask;
import com.netease.mpay.task.ScanCodeInfoTask;
import com.netease.mpay.task.base.TaskCallback;
import com.netease.mpay.intent.ErrorResult;
import com.netease.mpay.intent.HomeIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.intent.PaymentCancelResult;
import com.netease.mpay.intent.ScanCodeIntentData;
import com.netease.mpay.intent.ScanLoginIntentData;
import com.netease.mpay.intent.ScanPayIntentData;
import com.netease.mpay.server.response.QrCodeOrderResp;
import com.netease.mpay.server.response.ScanCodeInfo;
import com.netease.mpay.widget.AlertDialogHelper;
import com.netease.payconfirm.ConfirmApi;
import com.netease.payconfirm.ConfirmApiCallback;
import com.netease.payconfirm.PayQrCodeInfo;

/**
 * Codes sent to finishCallback: 1 for login without a login callback, 2 for pay without a pay
 * callback, 3 for back, cancel or a HomeIntentData result, 4 when login is required first, 5 for
 * QR login not allowed, 6 for QR pay not allowed, 8 for a cancelled QR pay, 998 for any other
 * activity result, and 999 for bad intent data or a shown error.
 */
public class ScanCodeHandler extends BaseController {

    /**
     * Written into the QR order response before handleQrLogin and passed to QrCodeOrderTask
     * through withLoginKey.
     */
    private String loginKey;
    private AppConfig appConfig;
    /**
     * Chooses the branch in dispatchScanResult, and is checked again in onActivityResult for
     * request code 3.
     */
    private ScanCodeIntentData.ScanTarget scanTarget;
    private Resources resources;
    /**
     * Stays null when onCreate exits early, and finishScan then skips its logout check.
     */
    private AccountDatabase userDataStore;
    /**
     * Snapshot of the "login" account taken in onCreate; finishScan compares it with the account
     * stored at finish time.
     */
    private Account loginAccount;

    public ScanCodeHandler(FragmentActivity activity) {
        super(activity);
        DeviceUtils.init(activity);
    }

    /**
     * Replaces the whole content view with the progress layout while the network tasks run.
     */
    private void showProgressDialog() {
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
    }

    /**
     * finishScan runs first, so the activity is already finishing and any logout has been reported
     * before the finish callback gets the code.
     */
    private void finishWithResult(int resultCode) {
        finishScan();
        if (((ScanCodeIntentData) intentData).finishCallback != null) {
            ((ScanCodeIntentData) intentData).finishCallback.onFinish(resultCode);
        }
    }

    /**
     * With a login callback, the activity finishes and the login is reported only through
     * onLoginSuccess, built from the result; finishCallback is not called on that path.
     */
    private void onLoginResult(LoginResult loginResult) {
        if (((ScanCodeIntentData) intentData).options == null || !((ScanCodeIntentData) intentData).options.hasLoginCallback()) {
            finishWithResult(1);
        } else {
            finishScan();
            ((ScanCodeIntentData) intentData).options.getInnerOptionsCallback().onLoginSuccess(new User(loginResult));
        }
    }

    private void handleQrLogin(QrCodeOrderResp qrCodeOrderResp) {
        // When DeviceUtils.isSame matches the app key with the login key copied into the response,
        // and the local login is incomplete, the user is told to log in first; pressing OK ends
        // with code 4.
        if (DeviceUtils.isSame(appConfig.appKey, qrCodeOrderResp.loginKey) && isLoginRequired()) {
            new AlertDialogHelper(activity).showAlert(resources.getString(R.string.netease_mpay__login_please_login_before_qrcode_scan),
                    resources.getString(R.string.netease_mpay__ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithResult(4);
                        }
                    });
            return;
        }

        ActivityTarget target = ActivityTarget.ScanCodeLoginActivity;
        ScanLoginIntentData scanLoginIntentData = new ScanLoginIntentData(new IntentData.CommonData
                (((ScanCodeIntentData) intentData).getGameId(), "webLogin", ((ScanCodeIntentData) intentData).getMpayConfig()),
                ((ScanCodeIntentData) intentData).content, qrCodeOrderResp);

        ActivityNavigator.ActivityOptions opts = new ActivityNavigator.ActivityOptions(false);
        // Request code 1: the LoginResult that returns is routed by onActivityResult to
        // onLoginResult.
        ActivityNavigator.start(activity, target, scanLoginIntentData, opts, 1);
    }

    /**
     * The scan ends with code 999 only when the dialog's OK button is pressed, not when the dialog
     * is shown.
     */
    private void showError(String message) {
        new AlertDialogHelper(activity).showAlert(message,
                resources.getString(R.string.netease_mpay__ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithResult(999);
                    }
                });
    }

    /**
     * Without a pay callback this ends with code 2; otherwise the activity finishes and
     * onFetchOrder receives the three strings exactly as the call sites pass them.
     */
    private void fetchOrder(String scanUserId, String orderId, String token) {
        if (((ScanCodeIntentData) intentData).options == null || !((ScanCodeIntentData) intentData).options.hasPayCallback()) {
            finishWithResult(2);
        } else {
            finishScan();
            ((ScanCodeIntentData) intentData).options.getInnerOptionsCallback().onFetchOrder(scanUserId, orderId, token);
        }
    }

    private void dispatchScanResult() {
        if (scanTarget instanceof ScanCodeIntentData.PayScanTarget) {
            new ScanCodeInfoTask(activity, ((ScanCodeIntentData) intentData).getGameId(),
                    ((ScanCodeIntentData.PayScanTarget) scanTarget).targetId,
                    ((ScanCodeIntentData.PayScanTarget) scanTarget).targetToken,
                    new TaskCallback<ScanCodeInfo>() {
                        @Override
                        public void onFailure(TaskCallback.ErrorType rc, String reason) {
                            showError(reason);
                        }

                        @Override
                        public void onSuccess(ScanCodeInfo scanCodeInfo) {
                            AccountDatabase dataManager = new AccountDatabase(activity, ((ScanCodeIntentData) intentData).getGameId());
                            // Looks up a saved account whose id matches the pay target's id.
                            Account account = dataManager.getAccounts().findAccount(((ScanCodeIntentData.PayScanTarget) scanTarget).targetId);
                            // No stored account, or one without a user id, opens the web pay page
                            // with request code 3; otherwise the stored token is read and
                            // fetchOrder runs at once.
                            if (account == null || TextUtils.isEmpty(account.userId)) {
                                ActivityTarget target = ActivityTarget.ScanCodePayActivity;
                                ScanPayIntentData scanPayIntentData = new ScanPayIntentData(new IntentData.CommonData
                                        (((ScanCodeIntentData) intentData).getGameId(), "webPay", ((ScanCodeIntentData) intentData).getMpayConfig()),
                                        new ScanPayIntentData.OrderPayData(
                                                ((ScanCodeIntentData.PayScanTarget) scanTarget).targetId,
                                                scanCodeInfo));

                                // A PayResult from this request comes back through
                                // onActivityResult and reaches fetchOrder there.
                                ActivityNavigator.start(activity, target, scanPayIntentData, null, 3);
                            } else {
                                String token = dataManager.getUserInfos()
                                        .getUserInfo().token;
                                fetchOrder(((ScanCodeIntentData.PayScanTarget) scanTarget).targetId,
                                        ((ScanCodeIntentData.PayScanTarget) scanTarget).targetToken, token);
                            }
                        }
                    }
            ).execute();
        } else if (scanTarget instanceof ScanCodeIntentData.QrLoginTarget) {
            new QrCodeOrderTask(activity, ((ScanCodeIntentData) intentData).getGameId(),
                    ((ScanCodeIntentData.QrLoginTarget) scanTarget).qrCode,
                    new TaskCallback<QrCodeOrderResp>() {
                        @Override
                        public void onFailure(TaskCallback.ErrorType rc, String reason) {
                            showError(reason);
                        }

                        @Override
                        public void onSuccess(QrCodeOrderResp qrCodeOrderResp) {

                            // A disallowed login finishes with code 5 and a disallowed pay with
                            // code 6; without options neither is allowed.
                            switch (qrCodeOrderResp.type) {
                                case QRCODE_LOGIN:
                                    if (((ScanCodeIntentData) intentData).options == null || !((ScanCodeIntentData) intentData).options.isAllowLogin()) {
                                        finishWithResult(5);
                                    } else {
                                        // Overwrites the server's login key with the intent's key,
                                        // which handleQrLogin then compares with the app key.
                                        qrCodeOrderResp.loginKey = loginKey;
                                        handleQrLogin(qrCodeOrderResp);
                                    }
                                    break;
                                case QRCODE_PAY:
                                    if (((ScanCodeIntentData) intentData).options == null || !((ScanCodeIntentData) intentData).options.isAllowPay()) {
                                        finishWithResult(6);
                                    } else {
                                        ActivityTarget target = ActivityTarget.ScanCodePayActivity;
                                        ScanPayIntentData scanPayIntentData = new ScanPayIntentData(new IntentData.CommonData
                                                (((ScanCodeIntentData) intentData).getGameId(), "webPay", ((ScanCodeIntentData) intentData).getMpayConfig()),
                                                new ScanPayIntentData.QrPayData(qrCodeOrderResp));

                                        // Request code 2: if this activity returns a
                                        // PaymentCancelResult, the scan finishes with code 8.
                                        ActivityNavigator.start(activity, target, scanPayIntentData, null, 2);
                                    }
                                    break;
                            }
                        }
                    }
            ).withLoginKey(loginKey).execute();
        } else if (scanTarget instanceof ScanCodeIntentData.ConfirmScanTarget) {
            // This branch has no isAllowPay check; it converts PayQrCodeInfo into a
            // QrCodeOrderResp so it shares the QR pay activity and request code 2.
            ConfirmApi.getInstance().getQrCodeInfo(((ScanCodeIntentData.ConfirmScanTarget) scanTarget).qrContent, new ConfirmApiCallback() {
                @Override
                public void onFailed(int code, String message) {
                    Logger.log("getQrCodeInfo onFailed: " + code + " " + message);
                    showError(message);
                }

                @Override
                public void onSuccess(PayQrCodeInfo payQrCodeInfo) {
                    Logger.log("getQrCodeInfo onSuccess: " + payQrCodeInfo);
                    QrCodeOrderResp qrCodeOrderResp = QrCodeOrderResp.fromPayInfo(payQrCodeInfo);
                    ActivityTarget target = ActivityTarget.ScanCodePayActivity;
                    ScanPayIntentData scanPayIntentData = new ScanPayIntentData(new IntentData.CommonData
                            (((ScanCodeIntentData) intentData).getGameId(), "webPay", ((ScanCodeIntentData) intentData).getMpayConfig()),
                            new ScanPayIntentData.QrPayData(qrCodeOrderResp));
                    ActivityNavigator.start(activity, target, scanPayIntentData, null, 2);
                }
            });
        } else {
            // A target of any other type starts the home intent instead of a scan flow.
            new HomeIntentData().start(activity);
        }
    }

    /**
     * True when user info, its token or session key, or the "login" account is missing, or when
     * that account lacks either realname or mobile verification.
     */
    private boolean isLoginRequired() {
        Account loginAccount = userDataStore.getAccounts()
                .findAccountByName("login");
        UserInfo userInfo = userDataStore.getUserInfos().getUserInfo();
        return userInfo == null || userInfo.token == null || userInfo.sessionKey == null || loginAccount == null || !loginAccount.realnameVerified || !loginAccount.mobileVerified;
    }

    /**
     * Calls logoutCallback when the snapshot account was mobile verified and the stored "login"
     * account is now gone or has a different non-null userId. Example: snapshot "a", stored "b"
     * leads to logout of a's accountId; a stored account with a null userId leads to none.
     */
    private void finishScan() {
        activity.finish();

        if (userDataStore == null) {
            return;
        }
        Account expectedLoginAccount = userDataStore.getAccounts().findAccountByName("login");
        boolean shouldLogout = loginAccount != null && loginAccount.mobileVerified &&
                (expectedLoginAccount == null || (expectedLoginAccount.userId != null &&
                        !expectedLoginAccount.userId.equals(loginAccount.userId)));
        if (shouldLogout) {
            ((ScanCodeIntentData) intentData).logoutCallback.onLogout(loginAccount.accountId, false);
        }
    }

    /**
     * parseIntent calls this, so a subclass can override it to build different intent data.
     */
    protected ScanCodeIntentData createIntentData(Intent intent) {
        return new ScanCodeIntentData(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult result) {
        // Order of checks: an ErrorResult with a message shows the error; HomeIntentData ends with
        // 3; a web pay PayResult goes to fetchOrder; request 1 with a LoginResult goes to
        // onLoginResult; everything else gets a final code.
        super.onActivityResult(requestCode, resultCode, data, result);
        // An ErrorResult with an empty message is not shown. It falls through to the
        // request-code handling below.
        if (result instanceof ErrorResult) {
            if (!TextUtils.isEmpty(((ErrorResult) result).message)) {
                showError(((ErrorResult) result).message);
                return;
            }
        } else if (result instanceof HomeIntentData) {
            finishWithResult(3);
            return;
        }

        // Handle intent which start from scancode webPay page.
        if (3 == requestCode && result instanceof PayResult && ((ScanCodeIntentData) intentData).finishCallback != null && scanTarget instanceof ScanCodeIntentData.PayScanTarget) {
            // Reads the token from storage at this moment rather than reusing anything captured in
            // onCreate.
            String token = new AccountDatabase(activity, ((ScanCodeIntentData) intentData)
                    .getGameId()).getUserInfos().getUserInfo().token;
            fetchOrder(((ScanCodeIntentData.PayScanTarget) scanTarget).targetId, ((ScanCodeIntentData.PayScanTarget) scanTarget).targetToken, token);
            return;
        }

        if (1 == requestCode && result instanceof LoginResult) {
            onLoginResult((LoginResult) result);
        } else {
            // Example: request 2 returning PaymentCancelResult gives 8; request 2 returning any
            // other result, or an ErrorResult with an empty message, gives 998.
            finishWithResult(2 == requestCode && result instanceof PaymentCancelResult ? 8 : 998);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.loginKey = ((ScanCodeIntentData) intentData).getLoginKey();
        scanTarget = ((ScanCodeIntentData) intentData).getScanTarget();
        // Exits before storage is opened, so userDataStore stays null and finishScan skips the
        // logout check.
        if (scanTarget == null || ((ScanCodeIntentData) intentData).getGameId() == null) {
            finishWithResult(999);
            return;
        }

        resources = activity.getResources();
        userDataStore = new AccountDatabase(activity, ((ScanCodeIntentData) intentData).getGameId());
        appConfig = userDataStore.getConfigs().getAppConfig();
        // Taken before dispatch, so finishScan can detect an account change made by the follow-up
        // activities.
        loginAccount = userDataStore.getAccounts().findAccountByName("login");
        showProgressDialog();
        // Must follow the field setup above, because every branch and callback reads those fields.
        dispatchScanResult();
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public boolean onBackPressed() {
        // Back press and cancel both report code 3 before the base class handles the event.
        finishWithResult(3);
        return super.onBackPressed();
    }

    @Override
    public boolean onCancel() {
        finishWithResult(3);
        return super.onCancel();
    }
}
