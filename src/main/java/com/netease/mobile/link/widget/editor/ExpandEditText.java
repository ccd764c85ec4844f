/*
 * An edit field that, when its screen hides the navigation bar, opens a float editor dialog on
 * click to take the typing. The dialog is made once, capped by the field's length filter, and
 * given the action-key listener that InputEditor stores here, so the action key works in both
 * places.
 */
package com.netease.mobile.link.widget.editor;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.netease.mobile.link.util.CommonUtils;
import com.netease.mobile.link.util.CommonUtils.EnterKeyListener;

/**
 * A field that, on an immersive screen, is typed into through a float editor above the keyboard.
 */
public class ExpandEditText extends EditText implements EditorTarget {

    /**
     * The field's action key listener, handed on to the float editor.
     */
    EnterKeyListener enterKeyListener;

    private FloatEditorDialog floatEditor;

    public ExpandEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Marks a field as focused through its activated state; null is ignored.
     */
    static void updateFocused(EditText editText, boolean focused) {
        if (editText != null) {
            editText.setActivated(focused);
        }
    }

    @Override
    public boolean performClick() {
        // The normal click runs first, and its result is returned whether or not the float editor
        // opens.
        boolean handled = super.performClick();
        if (CommonUtils.isImmersive(getContext())) {
            if (floatEditor == null) {
                // Stays 0 when there is no LengthFilter; with several, the last one's max wins.
                int maxLength = 0;
                for (InputFilter filter : getFilters()) {
                    if (filter instanceof InputFilter.LengthFilter) {
                        maxLength = ((InputFilter.LengthFilter) filter).getMax();
                    }
                }
                floatEditor = new FloatEditorDialog(getContext(), this, maxLength);
                floatEditor.getActions().target = this;
                // Read only when the dialog is first made, so a listener set after the first click
                // is not passed on.
                floatEditor.getActions().clickListener = enterKeyListener;
            }
            EditorPresentController.getInstance().show(this, floatEditor);
        }
        return handled;
    }
}
