package com.netease.mpay;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;

/**
 * A screen. HostActivity creates it for a target and hands it the activity's life-cycle calls.
 * The screen sets its own content; a content that includes the title bar
 * (layout netease_mpay__title_bar) gets its back and close buttons wired to onBackPressed and
 * onCancel.
 */
public abstract class BaseController {
    protected final FragmentActivity activity;
    protected IntentData intentData;

    public BaseController(FragmentActivity activity) {
        this.activity = activity;
    }

    protected abstract IntentData createIntentData(Intent intent);

    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    public void onCreate(Bundle savedInstanceState) {
        intentData = parseIntent(activity.getIntent());
    }

    /** result: what the finished screen handed back, or null. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult result) {
    }

    /** True when the screen dealt with back itself; otherwise the activity finishes. */
    public boolean onBackPressed() {
        return false;
    }

    /** The title bar's close: the screen ends as cancelled. */
    public boolean onCancel() {
        intentData.finishWithResult(activity, new CancelResult());
        return true;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
    }

    /** Hooks for screens that can log in again or reload; none is asked by default. */
    void onLoginRetry() {
    }

    void onRefreshRequested() {
    }

    protected void toast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void setTitle(String title) {
        TextView view = activity.findViewById(R.id.netease_mpay__title);
        if (view != null) {
            view.setText(title);
        }
    }

    protected void setBackVisible(boolean visible) {
        setVisible(R.id.netease_mpay__title_back, visible);
    }

    protected void setCloseVisible(boolean visible) {
        setVisible(R.id.netease_mpay__title_close, visible);
    }

    protected View getTitleBar() {
        return activity.findViewById(R.id.netease_mpay__title_bar);
    }

    private void setVisible(int id, boolean visible) {
        View view = activity.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The host calls it whenever the content changed. */
    void bindTitleBar() {
        View back = activity.findViewById(R.id.netease_mpay__title_back);
        if (back != null) {
            back.setOnClickListener(v -> activity.onBackPressed());
        }
        View close = activity.findViewById(R.id.netease_mpay__title_close);
        if (close != null) {
            close.setOnClickListener(v -> onCancel());
        }
    }
}
