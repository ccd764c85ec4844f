/*
 * InputEditor for an SMS code, with a send button that is locked during a countdown.
 * startCountdown disables and recolors the button. When the CountdownTimer finishes, the callback
 * cancels it, re-enables the button, restores its color and sets the send-again text.
 */
package com.netease.mobile.link.widget.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobile.link.R;
import com.netease.mobile.link.skin.SkinManager;
import com.netease.mobile.link.widget.CountdownTimer;

public final class SmsCodeEditor extends InputEditor {

	final CountdownTimer countdown;

	final Resources resources;

	final TextView sendButton;

	/**
	 * Constructor.
	 * @param activity
	 *			- the host activity.
	 * @param layout
	 *			- the editor layout.
	 * @param smsClickListener
	 *			- the listener triggered by the "send again" view.
	 * @param clickListener
	 *			- listener handed to the input editor.
	 */
	public SmsCodeEditor(final Activity activity, View layout, View.OnClickListener smsClickListener, View.OnClickListener clickListener) {
		super((EditText) layout.findViewById(R.id.mobile_link__sms), layout.findViewById(R.id.mobile_link__delete), clickListener);
		resources = layout.getResources();
		sendButton = (TextView) layout.findViewById(R.id.mobile_link__get_sms);
		sendButton.setClickable(true);
		// A null smsClickListener leaves the button clickable but with no handler of its own.
		if (smsClickListener != null) {
			sendButton.setOnClickListener(smsClickListener);
		}
		countdown = new CountdownTimer(activity, sendButton, new CountdownTimer.FinishCallback() {
			@Override
			public final void onFinish() {
				// The callback reads countdown, which the constructor has assigned before the
				// timer can be started or finish.
				countdown.cancel();
				sendButton.setClickable(true);
				SkinManager.getInstance(activity).applyTextColor(sendButton, R.color.mobile_link__font_h9);
				sendButton.setText(resources.getString(R.string.mobile_link__send_again));
			}
		});
	}

	public final void startCountdown(Context context) {
		countdown.start();
		sendButton.setClickable(false);
		SkinManager.getInstance(context).applyTextColor(sendButton, R.color.mobile_link__font_h1);
	}
}
