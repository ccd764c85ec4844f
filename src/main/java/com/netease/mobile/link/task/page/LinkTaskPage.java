package com.netease.mobile.link.task.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.netease.mobile.link.MobileLinkActivity;
import com.netease.mobile.link.R;
import com.netease.mobile.link.api.LinkRequest;
import com.netease.mobile.link.api.base.ApiResponse;
import com.netease.mobile.link.api.base.ResponseCallback;
import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.config.LoginInfo;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.task.LinkDispatcher;
import com.netease.mobile.link.task.LinkTask;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.editor.SmsCodeEditor;
import com.netease.mobile.link.widget.loading.LoadingDialog;

import org.json.JSONObject;

/**
 * The base of every page, on the one page layout: a page shows the views it needs, gets their
 * taps in onAction and its requests' replies in onReply. Dispatched bare, it shows the task's text.
 */
public class LinkTaskPage extends Fragment {

    public LinkTask task;

    public LinkDispatcher dispatcher;

    protected View root;

    /**
     * The page's SMS code field, if it has one.
     */
    protected SmsCodeEditor code;

    protected final CustomClickListener actionListener = new CustomClickListener() {
        @Override
        protected void onCustomClick(View view) {
            onAction(view.getId());
        }
    }.enable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (task == null) {
            // brought back with a recreated activity, which starts its flow again
            return null;
        }
        root = inflater.inflate(R.layout.mobile_link__page, container, false);
        root.findViewById(R.id.mobile_link__close).setOnClickListener(actionListener);
        setup();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MobileLinkActivity) requireActivity()).setPageName(getClass().getSimpleName());
    }

    protected void setup() {
        show(R.id.mobile_link__text, task.text);
    }

    protected void onAction(int id) {
        if (id == R.id.mobile_link__close) {
            task.callback.onCancel();
        }
    }

    /**
     * A code sent starts the countdown; another successful reply that the page doesn't take ends
     * the flow with the linked mobile.
     */
    protected void onReply(String path, JSONObject data) {
        if ("send_sms".equals(path)) {
            code.startCountdown(requireActivity());
        } else {
            linked(data.optString("link_mobile", null));
        }
    }

    protected final TextView show(int id, CharSequence text) {
        TextView view = (TextView) root.findViewById(id);
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        return view;
    }

    protected final TextView show(int id, int textRes) {
        return show(id, getString(textRes));
    }

    protected final TextView button(int id, int textRes) {
        TextView view = show(id, textRes);
        view.setOnClickListener(actionListener);
        return view;
    }

    protected final View block(int id) {
        View view = root.findViewById(id);
        view.setVisibility(View.VISIBLE);
        return view;
    }

    protected final void showCodeBlock() {
        code = new SmsCodeEditor(requireActivity(), block(R.id.mobile_link__sms_block), actionListener, actionListener);
        button(R.id.mobile_link__confirm, R.string.mobile_link__confirm);
    }

    protected final LoginInfo info() {
        return LinkConfig.getInstance().loginInfo;
    }

    protected final void next(LinkTask next) {
        dispatcher.dispatch(next);
    }

    /**
     * Sends a request with key-value pairs; a refusal shows the server's message.
     */
    protected final void request(final String path, String... params) {
        LoadingDialog.getInstance().show(requireActivity());
        LinkRequest request = new LinkRequest(path, new ResponseCallback<JSONObject>() {
            @Override
            public void onResult(ApiResponse<JSONObject> response) {
                LoadingDialog.getInstance().dismiss();
                if (!isAdded()) {
                    return;
                }
                if (response.success) {
                    onReply(path, response.data);
                } else {
                    toast(TextUtils.isEmpty(response.message) ? getString(R.string.mobile_link__failed) : response.message);
                }
            }
        });
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        request.execute();
    }

    protected final void toast(String message) {
        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The user's link or related login changed: the account SDK is told, and the flow ends.
     */
    protected final void linked(String phone) {
        RelatedLoginHandler handler = LinkConfig.getInstance().relatedLoginHandler;
        if (handler != null) {
            handler.syncUserRelatedLoginInfo();
        }
        task.callback.onSuccess(phone);
    }
}
