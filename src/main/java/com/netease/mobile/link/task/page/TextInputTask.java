/*
 * Reuses the parent's code block as a free text field, with the task's extra as its hint, and
 * hides the get-code button; confirming returns the trimmed text through onSuccess.
 */
package com.netease.mobile.link.task.page;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.netease.mobile.link.R;

/**
 * The task's text and one field, named by the task's extra; confirming ends the flow with the value.
 */
public class TextInputTask extends LinkTaskPage {

    @Override
    protected void setup() {
        super.setup();
        block(R.id.mobile_link__sms_block).findViewById(R.id.mobile_link__get_sms).setVisibility(View.GONE);
        EditText field = (EditText) root.findViewById(R.id.mobile_link__sms);
        // Plain text replaces whatever input type the code field had.
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        // An empty filter array removes any length limit the field had.
        field.setFilters(new InputFilter[0]);
        field.setHint(task.extra);
        button(R.id.mobile_link__confirm, R.string.mobile_link__confirm);
    }

    @Override
    protected void onAction(int id) {
        if (id == R.id.mobile_link__confirm) {
            task.callback.onSuccess(((EditText) root.findViewById(R.id.mobile_link__sms)).getText().toString().trim());
        } else {
            super.onAction(id);
        }
    }
}
