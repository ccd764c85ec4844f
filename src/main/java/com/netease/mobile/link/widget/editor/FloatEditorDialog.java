/*
 * Bottom-anchored dialog that edits on behalf of a target EditText. It copies the target's input
 * type, hint and text into its own FloatEditorText, and writes every change back into the target
 * as it is typed. Confirming through the button or the enter key calls the listener stored in
 * EditorActions with the target field, then hides the keyboard and asks EditorPresentController to
 * dismiss. A LayoutMode chosen by OS version sizes the window. It sends a tap above the input
 * window (full screen) or outside the dialog (wrap content) into that same hide path, as does a
 * back-key release seen before the IME.
 */
package com.netease.mobile.link.widget.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobile.link.R;
import com.netease.mobile.link.log.LinkLogger;
import com.netease.mobile.link.util.CommonUtils;
import com.netease.mobile.link.util.CommonUtils.EnterKeyListener;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.SafeDialog;
import com.netease.mobile.link.widget.immersive.ImmersiveHelper;
import com.netease.mobile.link.widget.editor.FloatEditorText.OnKeyPreImeListener;

public final class FloatEditorDialog extends SafeDialog implements OnKeyPreImeListener {

	/**
	 * True only when every bit of flag is set: flags 0b0110 with flag 0b0100 give true, while flag
	 * 0b1100 gives false.
	 */
	private static boolean hasFlags(int currentFlags, int flag) {
		return (currentFlags & flag) == flag;
	}

	static final class EditorActions {

		EditorTarget target;

		EnterKeyListener clickListener;
	}

	/**
	 * Application context, or the passed context when that is null; used for the input method
	 * service and handed to dismissPresented.
	 */
	protected Context appContext;

	protected EditorActions actions;

	protected boolean passwordInput;

	protected FloatEditorText editor;

	protected View deleteButton;

	protected TextView confirmButton;

	protected View slideBottom;

	protected View slideTop;

	protected EditText targetEditText;

	/**
	 * Character cap; 0 or less means no limit, both for the input filter and for setEditorText.
	 */
	protected int maxLength;

	protected LayoutMode layoutMode;

	FloatEditorDialog(Context context, EditText editText, int maxLength) {
		super(context, R.style.MobileLink_FloatEditor);
		appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		setContentView(R.layout.mobile_link__float_editor);
		// ICS and later use a wrap-content window; older releases fill the screen so
		// FullscreenMode can catch taps above the input area.
		layoutMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new WrapContentMode() : new FullscreenMode();
		layoutMode.applyLayout(window);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Not-touch-modal together with watch-outside-touch lets touches outside the window pass
		// through while still delivering ACTION_OUTSIDE, which WrapContentMode relies on.
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		if (CommonUtils.isImmersive(context)) {
			ImmersiveHelper.get(context).apply(context, window, new ImmersiveHelper.Target[] { new ImmersiveHelper.Target(findViewById(R.id.mobile_link__input_window), ImmersiveHelper.LEFT | ImmersiveHelper.RIGHT) });
		}
		this.targetEditText = editText;
		this.maxLength = maxLength;
		editor = (FloatEditorText) findViewById(R.id.mobile_link__input_editor);
		editor.setKeyPreImeListener(this);
		int inputType = editText.getInputType();
		// Counts as a password field when any one of the four password variations is fully present
		// in the target's input type.
		passwordInput = hasFlags(inputType, InputType.TYPE_TEXT_VARIATION_PASSWORD) || hasFlags(inputType, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) || hasFlags(inputType, InputType.TYPE_NUMBER_VARIATION_PASSWORD) || hasFlags(inputType, InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
		editor.setInputType(inputType);
		if (maxLength > 0) {
			editor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
		// The focus listener and afterTextChanged apply the same rule: the delete button shows
		// only while the editor is focused and not empty.
		editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public final void onFocusChange(View view, boolean hasFocus) {
				if (editor != null && deleteButton != null) {
					deleteButton.setVisibility(!editor.getText().toString().equals("") && editor.isFocused() ? View.VISIBLE : View.GONE);
				}
			}
		});
		editor.addTextChangedListener(new TextWatcher() {
			@Override
			public final void afterTextChanged(Editable s) {
				if (editor != null && deleteButton != null) {
					deleteButton.setVisibility(!editor.getText().toString().equals("") && editor.isFocused() ? View.VISIBLE : View.GONE);
				}
			}

			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Each keystroke is mirrored into the target at once, cut to maxLength by
			// setEditorText.
			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
				if (targetEditText != null) {
					setEditorText(targetEditText, s);
				}
			}
		});
		editor.setOnEditorActionListener(new EnterKeyListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				onConfirm();
			}
		}));
		confirmButton = (TextView) findViewById(R.id.mobile_link__input_button);
		confirmButton.setOnClickListener(new CustomClickListener() {
			@Override
			public final void onCustomClick(View v) {
				onConfirm();
			}
		}.enable());
		deleteButton = findViewById(R.id.mobile_link__input_delete);
		deleteButton.setOnClickListener(new CustomClickListener() {
			@Override
			public final void onCustomClick(View view) {
				if (editor != null) {
					editor.setText("");
				}
			}
		}.enable());
	}

	/**
	 * Hides the keyboard for the focused view, then dismisses through the controller. A missing
	 * focus view or service throws inside the try and is only logged, so dismissal still happens.
	 */
	private void hideKeyboard() {
		try {
			((InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			LinkLogger.logException(e);
		}
		EditorPresentController.getInstance().dismiss(this);
	}

	@Override
	public final void onKeyPreIme(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
			hideKeyboard();
			EditorPresentController.getInstance().dismiss(this);
		}
	}

	/**
	 * Cuts the text to maxLength before setting it and moves the cursor to the end. Example:
	 * maxLength 4 and "123456" set "1234" with the selection at 4. Empty text skips the selection,
	 * and exceptions are logged, not thrown.
	 */
	protected final void setEditorText(EditText et, CharSequence text) {
		try {
			if (maxLength > 0 && text != null && text.length() > maxLength) {
				text = text.subSequence(0, maxLength);
			}
			et.setText(text);
			if (!TextUtils.isEmpty(text)) {
				et.setSelection(text.length());
			}
		} catch (Exception ex) {
			LinkLogger.logException(ex);
		}
	}

	/**
	 * Acts only when both slide views are set; otherwise the layout is left as it is.
	 */
	public final void toggleLayout(boolean password) {
		View top = slideTop;
		if (top != null) {
			View bottom = slideBottom;
			if (bottom != null) {
				CommonUtils.adjustLayout(editor, password, top, bottom);
			}
		}
	}

	@Override
	public final boolean skipWindowAdjust() {
		return true;
	}

	/**
	 * The callback receives the target field, not this dialog's editor; dismissal follows even
	 * when no listener is set.
	 */
	protected final void onConfirm() {
		// invoke callback
		EditorActions actions = getActions();
		if (actions.clickListener != null && actions.clickListener.onClickListener != null) {
			actions.clickListener.onClickListener.onClick(targetEditText);
		}
		// hide keyboard
		hideKeyboard();
		EditorPresentController.getInstance().dismiss(this);
	}

	/**
	 * Creates the holder lazily, so callers can fill in the target and listener before any
	 * confirm.
	 */
	final EditorActions getActions() {
		if (actions != null) {
			return actions;
		}
		actions = new EditorActions();
		return actions;
	}

	/**
	 * Reports false to ExpandEditText.updateFocused for the target after the dialog is dismissed,
	 * mirroring the true reported by show.
	 */
	@Override
	public final void dismiss() {
		super.dismiss();
		ExpandEditText.updateFocused(targetEditText, false);
	}

	/**
	 * Neither mode consumes the event, and layoutMode is set in the constructor, so this returns
	 * false.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		LayoutMode lm = layoutMode;
		if (lm != null) {
			return lm.handleTouch(event);
		} else {
			return false;
		}
	}

	@Override
	public final void show() {
		// Without a target or an editor, the dialog is not shown.
		if (targetEditText == null || editor == null) {
			return;
		}
		super.show();
		ExpandEditText.updateFocused(targetEditText, true);
		// initialize content
		CharSequence hint = targetEditText.getHint();
		if (!TextUtils.isEmpty(hint)) {
			editor.setHint(hint);
		}
		toggleLayout(CommonUtils.isPassword(targetEditText));
		// Copying the target's text into the editor fires the editor's TextWatcher, which writes
		// the same text back into the target.
		if (targetEditText.getText() != null) {
			setEditorText(editor, targetEditText.getText().toString());
		}
		// Installed again on every show; it clears the target's focus and lets the controller hide
		// the keyboard and drop its wrapper.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public final void onDismiss(DialogInterface dialog) {
				if (targetEditText != null) {
					targetEditText.clearFocus();
				}
				EditorPresentController.getInstance().dismissPresented(appContext, FloatEditorDialog.this);
			}
		});
		// Focus is requested last, after the text is in place, so the focus listener shows the
		// delete button when there is text.
		editor.requestFocus();
	}

	/**
	 * Handle layout mode changed since different layout used on different OS.
	 */
	abstract class LayoutMode {

		/**
		 * {@code true} if the touch event is consumed.
		 */
		abstract boolean handleTouch(MotionEvent event);

		abstract void applyLayout(Window window);
	}

	/**
	 * Full-screen float editor, used on OS < ICS. Keyboard dismiss is done by
	 * clicking the empty area on the top of the dialog, so the dialog must
	 * take whole screen.
	 */
	final class FullscreenMode extends LayoutMode {

		@Override
		final void applyLayout(Window window) {
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		}

		@Override
		final boolean handleTouch(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				View targetView = findViewById(R.id.mobile_link__input_window);
				if (targetView != null) {
					int top = targetView.getTop();
					// Coordinates are relative to the full-screen dialog: with the input window's
					// top at 1200, a release at y=300 hides the keyboard, while one at y=1300 does
					// nothing.
					if ((int) event.getY() < top) {
						hideKeyboard();
					}
				}
			}
			return false;
		}
	}

	/**
	 * Wrap-content float editor for OS >= ICS. Keyboard dismiss is done by
	 * touching outside the dialog. So the dialog only takes the space
	 * needed.
	 */
	final class WrapContentMode extends LayoutMode {

		@Override
		final boolean handleTouch(MotionEvent event) {
			// ACTION_OUTSIDE arrives only because the constructor set FLAG_WATCH_OUTSIDE_TOUCH.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				hideKeyboard();
			}
			return false;
		}

		@Override
		final void applyLayout(Window window) {
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}
}
