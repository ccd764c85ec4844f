/*
 * Logs into an email account with an SMS code. The page first asks for the related mobile numbers,
 * and the flow goes on only if there is exactly one. It then sends a code to that number and logs
 * in with email, mobile and code. If sending the code fails with a verification frame, the error
 * dialog's confirm starts a second kind of login that uses the frame's authId instead of a code.
 * Both kinds go through doEmailLogin. It dismisses any verification dialog, resets the form on
 * suitable errors, and on success finishes the activity with a LoginResult.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.storage.AccountDatabase;
import com.netease.mpay.storage.model.PlayInfo;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.intent.UrsIntentData;
import com.netease.mpay.server.ApiError;
import com.netease.mpay.server.response.AccountInfo;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.server.response.urslogin.RelatedMobiles;
import com.netease.mpay.storage.type.LoginTypes;
import com.netease.mpay.task.LoginTask;
import com.netease.mpay.task.RelatedMobileQueryTask;
import com.netease.mpay.task.SmsCodeTask;
import com.netease.mpay.task.UrsSmsLoginTask;
import com.netease.mpay.task.base.TaskCallback;
import com.netease.mpay.view.form.UrsSmsLoginForm;
import com.netease.mpay.view.page.UrsSmsLoginPage;

public class UrsSmsLoginDelegate extends BaseLoginDelegate {
    public UrsSmsLoginDelegate(FragmentActivity activityIn) {
        super(activityIn);
    }

    protected UrsIntentData parseIntentData(Intent intentIn) {
        return new UrsIntentData(intentIn);
    }

    @Override
    protected IntentData createIntentData(Intent intentIn) {
        return parseIntentData(intentIn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored play info for this game feeds createViewOptions.
        PlayInfo playInfo = new AccountDatabase(activity, ((UrsIntentData) intentData).getGameId()).playInfoStore().load();
        // The hint is the URS account template for this game. onEmptyAccount toasts the same text.
        final UrsSmsLoginPage page = new UrsSmsLoginPage(activity,
                AccountFormatHelper.formatTemplate(activity, ((UrsIntentData) intentData).getGameId(), R.string.netease_mpay__login_input_urs_template, LoginTypes.URS), loginViewListener, createViewOptions(playInfo));
        page.show();
    }

    private final UrsSmsLoginPage.Listener loginViewListener = new UrsSmsLoginPage.Listener() {
        @Override
        public void onEmptyAccount() {
            toast(AccountFormatHelper.formatTemplate(activity, ((UrsIntentData) intentData).getGameId(), R.string.netease_mpay__login_input_urs_template, LoginTypes.URS));
        }

        @Override
        public void onInvalidAccount() {
            // A malformed account gets the format template, not the input hint used for an empty
            // one.
            toast(AccountFormatHelper.formatTemplate(activity, ((UrsIntentData) intentData).getGameId(), R.string.netease_mpay__login_err_format_template, LoginTypes.URS));
        }

        @Override
        public void onSmsLogin(final String email, String mobile, String verifyCode, final UrsSmsLoginForm.ResetCallback callback) {
            // This is the normal path: the user's SMS code, no authId and no dialog. A failure
            // here can reset the form.
            doEmailLogin(email, mobile, verifyCode, null, callback, null);
        }

        @Override
        public void onSendSms(final EmailRelatedMobile mobile, final String email, final UrsSmsLoginForm.SmsSentCallback listener) {
            // The code is requested for mobile.mobile, and the email is sent in the same request.
            new SmsCodeTask(activity, ((UrsIntentData) intentData).getGameId(), ((UrsIntentData) intentData).getSdkConfig(), new SmsCodeTask.Request(mobile.mobile, email), true, new SmsCodeTask.Callback() {
                @Override
                public void onSuccess() {
                    toast(ResourceFormatter.getString(activity, R.string.netease_mpay__sms_send_success));
                    // The page is told the code was sent only after the success toast.
                    listener.onSmsSent();
                }

                @Override
                public void onFailure(String error, final ApiError.Verification errorFrame) {
                    // With a verification frame, the error is shown in a dialog. Its confirm
                    // button retries the login using the frame's authId instead of an SMS code. It
                    // passes the dialog itself, so doEmailLogin can dismiss it. Without a frame,
                    // the error is only toasted.
                    if (errorFrame != null) {
                        ErrorDialogHelper.show(activity, errorFrame, new ErrorDialogHelper.Callback() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                // No form callback is passed, so a failed retry from the dialog
                                // never resets the form.
                                doEmailLogin(email, mobile.mobile, null, errorFrame.authId, null, dialog);
                            }
                        });
                    } else {
                        toast(error);
                    }
                }
            }).execute();
        }

        @Override
        public void onToast(String msg) {
            toast(msg);
        }

        @Override
        public void onBack() {
            goBack();
        }

        @Override
        public void onClose() {
            closePage();
        }

        @Override
        public void onQueryMobile(final String email, final UrsSmsLoginForm.MobileFoundCallback listener) {
            new RelatedMobileQueryTask(activity, ((UrsIntentData) intentData).getGameId(), ((UrsIntentData) intentData).getSdkConfig(), email, new TaskCallback<RelatedMobiles>() {
                @Override
                public void onFailure(TaskCallback.ErrorType resultCode, String result) {
                    // A failed query goes only to handleError, and the page's listener is not
                    // called.
                    handleError(resultCode, result, null);
                }

                @Override
                public void onSuccess(RelatedMobiles result) {
                    // The flow continues only with exactly one related mobile. Zero numbers or,
                    // say, two numbers both lead to the no-bound-phone toast.
                    if (result.mobiles.size() == 1) {
                        listener.onMobileFound(result.mobiles.get(0), email);
                    } else {
                        toast(activity.getResources().getString(R.string.netease_mpay__urs_login_no_bind_phone));
                    }
                }
            }).execute();
        }
    };

    /**
     * authId is non-null only on the retry from the verification dialog. smsCode is null on
     * that retry.
     */
    private void doEmailLogin(String email, String mobile, String smsCode, String authId,
                              final UrsSmsLoginForm.ResetCallback loginViewCallback, final Dialog loadingDialog) {
        // mobile, smsCode, authId and email are passed through unchanged. On the dialog retry,
        // smsCode is null and authId carries the frame's value.
        new UrsSmsLoginTask(activity, ((UrsIntentData) intentData).getGameId(), ((UrsIntentData) intentData).getSdkConfig(),
                ((UrsIntentData) intentData).getLoginConfig(), mobile, smsCode,
                authId, email,
                true, new LoginTask.Callback() {
            @Override
            public void onFailure(TaskCallback.ErrorType resultCode, String errInfo) {
                // On failure the verification dialog is closed unless the error type keepsDialog.
                // In that case it stays open for another confirm.
                if (loadingDialog != null && !resultCode.keepsDialog()) {
                    loadingDialog.dismiss();
                }
                handleError(resultCode, errInfo, null);
                // The form is reset only on the normal path, and only for errors that do not keep
                // the input.
                if (loginViewCallback != null && !resultCode.keepsInput()) {
                    loginViewCallback.onReset();
                }
            }

            @Override
            public void onSuccess(String token, AccountInfo accountInfo) {
                // On success, any verification dialog is closed before the result is returned.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ((UrsIntentData) intentData).finishWithResult(activity, new LoginResult(token, accountInfo));
            }
        }).execute();
    }
}
