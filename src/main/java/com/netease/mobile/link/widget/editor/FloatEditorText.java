/*
 * Reports each key to a listener before the input method handles it, then handles the key as
 * usual.
 */
package com.netease.mobile.link.widget.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The float editor's field; it tells of the keys that the keyboard doesn't take (back).
 */
public class FloatEditorText extends EditText {

    public interface OnKeyPreImeListener {
        void onKeyPreIme(int keyCode, KeyEvent event);
    }

    private OnKeyPreImeListener keyPreImeListener;

    public FloatEditorText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyPreImeListener(OnKeyPreImeListener listener) {
        keyPreImeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener only observes: the key still goes to the normal handling, whose result is
        // returned, so the listener can't consume it.
        if (keyPreImeListener != null) {
            keyPreImeListener.onKeyPreIme(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
