/*
 * Keeps one process-wide skin name and resolves text colours against it, looking for a skinned
 * variant of each colour resource before falling back to the plain one.
 */
package com.netease.mobile.link.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

/**
 * The current skin: a colour named {@code <colour>_<skin>} stands in for its plain colour.
 */
public final class SkinManager {

    private static SkinManager instance;

    private final Resources resources;

    private String skin = "";

    private SkinManager(Context context) {
        resources = context.getApplicationContext().getResources();
    }

    public static synchronized SkinManager getInstance(Context context) {
        if (instance == null) {
            instance = new SkinManager(context);
        }
        return instance;
    }

    public void apply(Activity activity, String skin) {
        this.skin = skin == null ? "" : skin;
    }

    public void applyTextColor(TextView view, int colorRes) {
        int id = 0;
        // With skin "night" and a colour entry "title", this looks up "title_night" in the same
        // package; getIdentifier returns 0 when no such colour exists, so the plain colour is
        // used.
        if (skin.length() > 0) {
            id = resources.getIdentifier(resources.getResourceEntryName(colorRes) + "_" + skin, "color",
                    resources.getResourcePackageName(colorRes));
        }
        view.setTextColor(resources.getColor(id != 0 ? id : colorRes));
    }
}
