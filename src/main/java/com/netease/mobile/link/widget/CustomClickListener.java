/*
 * Base click listener that plays a click sound through SoundPlayer and then hands the view to a
 * subclass's onCustomClick; after enable(), clicks go through a CommonUtils.ClickCallback whose
 * onValidClick leads to the same handling.
 */
package com.netease.mobile.link.widget;

import android.view.View;

import com.netease.mobile.link.log.LinkLogger;
import com.netease.mobile.link.util.CommonUtils;

public abstract class CustomClickListener implements View.OnClickListener {

    private boolean enabled = false;
    private CommonUtils.ClickCallback delegate;
    /**
     * Starts at 1 and nothing here changes it, so each handled click asks SoundPlayer to play.
     */
    private int clickSoundMode = 1;

    public CustomClickListener() {
    }

    public final CustomClickListener enable() {
        enabled = true;
        delegate = new CommonUtils.ClickCallback() {
            @Override
            public final void onValidClick(View view) {
                handleClick(view);
            }
        };
        return this;
    }

    protected abstract void onCustomClick(View view);

    @Override
    public void onClick(View view) {
        // Before enable() is called, the click is handled directly.
        if (enabled && delegate != null) {
            delegate.onClick(view);
            return;
        }
        handleClick(view);
    }

    private void handleClick(View view) {
        if (clickSoundMode > 0) {
            SoundPlayer.getInstance().play();
        }
        onCustomClick(view);
        LinkLogger.log("CustomClickListener handleClick() is called!");
    }
}
