package com.netease.mpay.widget;

import android.content.Context;
import android.widget.GridView;

import java.util.ArrayList;

/** Tracks the user centre's entries as shown: once for each new set, until reset. */
public class EntryTracker {
    private static final EntryTracker INSTANCE = new EntryTracker();
    private ArrayList<String> shown;

    public static EntryTracker getInstance() {
        return INSTANCE;
    }

    public static void reset(Context context) {
        INSTANCE.shown = null;
    }

    public void trackEntries(GridView grid, ArrayList<String> entryIds) {
        if (!entryIds.equals(shown)) {
            shown = entryIds;
            Tracker.getInstance().logPage(grid.getContext(), "user_center " + entryIds);
        }
    }
}
