/*
 * Turns chosen character ranges of a TextView's text into clickable, colored, underlined links.
 * setLinkText wraps the text in a SpannableString and lets each LinkMatcher add spans. It then
 * sets the result on the view. LinkMovementMethod is installed only when at least one LinkSpec
 * actually added a span, since spans do not receive taps without it.
 */
package com.netease.mobile.link.widget;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public final class LinkTextHelper {

    public interface LinkMatcher {
        boolean apply(SpannableString contents);
    }

    public static final class LinkSpec implements LinkMatcher {
        /**
         * Character offsets into the text, with start inclusive and end exclusive.
         */
        int start, end;
        int color;
        boolean underline;
        View.OnClickListener listener;

        public LinkSpec(int start, int end, int color, View.OnClickListener listener) {
            this.start = start;
            this.end = end;
            this.color = color;
            this.underline = true;
            this.listener = listener;
        }

		@Override
        public final boolean apply(SpannableString contents) {
            // An empty or reversed range, or a missing listener, adds nothing and reports false;
            // for example, start 0 and end 4 on "Help me" links "Help".
            if (end > start && listener != null) {
                contents.setSpan(new LinkSpan(color, underline, listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return true;
            } else {
                return false;
            }
        }
    }

    static final class LinkSpan extends ClickableSpan {
        private final int color;
        private final boolean underline;
        private final View.OnClickListener listener;

        LinkSpan(int color, boolean underline, View.OnClickListener listener) {
            this.color = color;
            this.underline = underline;
            this.listener = listener;
        }

		@Override
        public final void onClick(View v) {
            // Sets the LinkTextView's isLinkClicked flag before the listener runs.
            if (v instanceof LinkTextView) {
                ((LinkTextView) v).isLinkClicked = true;
            }
            listener.onClick(v);
        }

		@Override
        public final void updateDrawState(TextPaint ds) {
            // Applied when the span is drawn, replacing the default link color and underline.
            ds.setColor(color);
            ds.setUnderlineText(underline);
        }
    }

    private static void applyLinks(TextView textView, String text, List<LinkMatcher> matchers) {
        // With no matchers the text is set as plain text and the movement method is left as it is.
        if (matchers == null || matchers.size() <= 0) {
            textView.setText(text);
            return;
        }
        SpannableString spannableStr = new SpannableString(text);
        boolean linkEnable = false;
        for (LinkMatcher matcher : matchers) {
            if (matcher != null) {
                boolean ret = matcher.apply(spannableStr);
                // Only a LinkSpec that returned true enables link movement; other matcher types
                // can style the text without it.
                if (ret && !linkEnable && matcher instanceof LinkSpec) {
                    linkEnable = true;
                }
            }
        }
        textView.setText(spannableStr);
        if (linkEnable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static void setLinkText(TextView textView, String text, LinkMatcher... matchers) {
        applyLinks(textView, text, Arrays.asList(matchers));
    }
}
