package com.netease.mpay.server.response;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.Serializable;

/** One login mode (channel): its label, icon and rules. */
public class ChannelInfo implements Serializable {
    public final int type;
    private final int labelRes;
    private final int color;
    public boolean available;
    /** A stored account of this mode logs in again by mobile when it must. */
    public boolean preferMobile;
    /** The guest mode's warning, from the game's settings. */
    public String guestWarning;

    public ChannelInfo(int type, int labelRes, int color) {
        this.type = type;
        this.labelRes = labelRes;
        this.color = color;
    }

    public boolean isAvailable() {
        return available;
    }

    public String resolve(Context context) {
        return labelRes == 0 ? "" : context.getString(labelRes);
    }

    public String getGuestWarning(Context context) {
        return guestWarning;
    }

    /** The mode's icon: a disc in the mode's colour. */
    public void loadIcon(Context context, String gameId, View view) {
        GradientDrawable icon = new GradientDrawable();
        icon.setShape(GradientDrawable.OVAL);
        icon.setColor(color);
        icon.setSize(96, 96);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(icon);
        } else {
            view.setBackground(icon);
        }
    }
}
