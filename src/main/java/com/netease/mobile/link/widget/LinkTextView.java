package com.netease.mobile.link.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text whose link spans take their tap: the view's own click is skipped for it.
 */
public class LinkTextView extends TextView {

    public boolean isLinkClicked;

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        if (isLinkClicked) {
            isLinkClicked = false;
            return true;
        }
        return super.performClick();
    }
}
