/*
 * Wires a field to a delete button and to an action-key listener, and returns its text trimmed.
 * The delete button starts hidden and then follows the text length. The listener also goes to an
 * ExpandEditText, so its float editor can call it.
 */
package com.netease.mobile.link.widget.editor;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.netease.mobile.link.util.CommonUtils.EnterKeyListener;
import com.netease.mobile.link.widget.CustomClickListener;

/**
 * A field with a delete button that shows while there is text; the action key calls the listener.
 */
public class InputEditor {

    protected final EditText editText;

    public InputEditor(final EditText editText, final View deleteView, View.OnClickListener listener) {
        this.editText = editText;
        // Hidden at start; the watcher only runs on a change, so text already in the field keeps
        // the button hidden until the next edit.
        deleteView.setVisibility(View.GONE);
        deleteView.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View view) {
                // Clearing the text fires the watcher, which hides the button again.
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                deleteView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        EnterKeyListener enterKeyListener = new EnterKeyListener(listener);
        editText.setOnEditorActionListener(enterKeyListener);
        // Gives the float editor the same listener, so its action key does the same as the
        // field's.
        if (editText instanceof ExpandEditText) {
            ((ExpandEditText) editText).enterKeyListener = enterKeyListener;
        }
    }

    public String getText() {
        // Read through normalize, so a subclass can change how text is cleaned; here it only trims
        // the ends.
        return normalize(editText.getText().toString());
    }

    public void setText(String text) {
        editText.setText(text);
        // Puts the cursor at the end, so typing continues after the set text.
        editText.setSelection(editText.length());
    }

    /**
     * Shows a known phone as the hint.
     */
    public void setPhone(String phone) {
        // Null or empty keeps the field's current hint.
        if (!TextUtils.isEmpty(phone)) {
            editText.setHint(phone);
        }
    }

    public String normalize(String text) {
        return text.trim();
    }
}
