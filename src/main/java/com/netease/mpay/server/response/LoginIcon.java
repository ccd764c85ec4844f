package com.netease.mpay.server.response;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/** A login mode's icon on the login view. */
public class LoginIcon {
    public final int type;

    public LoginIcon(int type) {
        this.type = type;
    }

    /** Puts the mode's label in textView. */
    public void showLabel(Context context, String gameId, View view, TextView textView) {
        textView.setText(LoginChannelConfig.load(context, gameId).getLabel(type).resolve(context));
    }

    public void showDescription(Context context, String gameId, View view, TextView textView) {
        showLabel(context, gameId, view, textView);
    }

    /** The icons of a login view, in sections; multiPage: one page per section. */
    public static class Group {
        public boolean multiPage;
        public ArrayList<Section> sections = new ArrayList<>();
    }

    public static class Section {
        public ArrayList<LoginIcon> icons = new ArrayList<>();
    }
}
