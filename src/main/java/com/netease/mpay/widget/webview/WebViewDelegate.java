package com.netease.mpay.widget.webview;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.BaseLoginDelegate;
import com.netease.mpay.R;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.server.response.AccountInfo;
import com.netease.mpay.task.LoginTask;
import com.netease.mpay.task.base.TaskCallback;

/**
 * A login page on the web: a title bar and a WebView. When the page sends the browser to the
 * return URL with a code, the code is exchanged for a login (login/oauth), which is saved for the
 * slot and ends the page. Back (once the web view has no page to go back to) and the title bar's
 * close end it as cancelled; closeWindow is told whenever the window goes.
 */
public abstract class WebViewDelegate extends BaseLoginDelegate {
    private WebView webView;
    private LoginResult loginResult;

    public WebViewDelegate(FragmentActivity activity) {
        super(activity);
    }

    protected abstract ClientConfig createWebViewClient();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__web_view);
        webView = activity.findViewById(R.id.netease_mpay__web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(createWebViewClient());
    }

    protected void load(String url) {
        webView.loadUrl(url);
    }

    /** The login is saved: the page ends with it. */
    protected void onLoginSuccess() {
        intentData.finishWithResult(activity, loginResult);
    }

    public void closeWindow() {
    }

    @Override
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishWithCode(1);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        closeWindow();
        webView.destroy();
    }

    /** The web view's client: it watches for the return URL that its config names. */
    public class ClientConfig extends WebViewClient {
        private final String returnUrl;

        public ClientConfig(Object webViewConfig) {
            returnUrl = String.valueOf(webViewConfig);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.startsWith(returnUrl)) {
                return false;
            }
            String code = Uri.parse(url).getQueryParameter("code");
            if (TextUtils.isEmpty(code)) {
                finishWithCode(1);
                return true;
            }
            new LoginTask(activity, intentData.getGameId(), intentData.getUserId(), "login/oauth", new LoginTask.Callback() {
                @Override
                public void onFailure(TaskCallback.ErrorType type, String message) {
                    handleError(type, message, null);
                }

                @Override
                public void onSuccess(String token, AccountInfo accountInfo) {
                    loginResult = new LoginResult(token, accountInfo);
                    onLoginSuccess();
                }
            }) {
            }.param("code", code).execute();
            return true;
        }
    }
}
