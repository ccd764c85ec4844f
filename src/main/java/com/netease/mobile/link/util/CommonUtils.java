package com.netease.mobile.link.util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobile.link.config.LinkConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CommonUtils {

    /**
     * A game's full screen: no status or navigation bar until the user swipes.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Drops a click that follows the last valid one within 500 ms.
     */
    public static class ClickCallback implements View.OnClickListener {

        private long lastClick;

        @Override
        public void onClick(View view) {
            long now = SystemClock.elapsedRealtime();
            if (lastClick == 0 || now - lastClick >= 500) {
                lastClick = now;
                onValidClick(view);
            }
        }

        public void onValidClick(View view) {
        }
    }

    /**
     * Hands the keyboard's action key and the enter key to a click listener.
     */
    public static class EnterKeyListener implements TextView.OnEditorActionListener {

        public View.OnClickListener onClickListener;

        public EnterKeyListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if (actionId != EditorInfo.IME_NULL || event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
                return true;
            }
            return false;
        }
    }

    public static boolean isRestricted(Activity activity) {
        return activity == null || activity.isRestricted() || isActivityFinished(activity);
    }

    public static boolean isActivityFinished(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }

    public static void setupWindow(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    /**
     * @return true when the context's screen hides the navigation bar
     */
    public static boolean isImmersive(Context context) {
        return context instanceof Activity && ((Activity) context).getWindow() != null
                && (((Activity) context).getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
    }

    /**
     * A dialog over an immersive screen keeps the bars hidden.
     */
    public static void adjustWindow(Context context, Window window) {
        if (window != null && isImmersive(context)) {
            window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }

    /**
     * A window that can't take focus while it shows leaves the bars hidden; afterShowWindow gives
     * the focus back.
     */
    public static void beforeShowWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void afterShowWindow(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Shows the top slide for plain input, the bottom one for a password.
     */
    public static void adjustLayout(EditText editText, boolean password, View top, View bottom) {
        top.setVisibility(password ? View.GONE : View.VISIBLE);
        bottom.setVisibility(password ? View.VISIBLE : View.GONE);
    }

    public static boolean isPassword(EditText editText) {
        return editText.getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    /**
     * Forgets the number info, so the next flow asks the server again.
     */
    public static void clearCache() {
        LinkConfig config = LinkConfig.getInstance();
        config.ydInfoFetched = false;
        config.ydNumberInfo = null;
    }

    /**
     * @return the bytes as lowercase hex
     */
    public static String encodeBytes(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * @return the SHA-256 of the bytes
     */
    public static byte[] hashBytes(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
