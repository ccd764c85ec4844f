package com.netease.mpay.storage.model;

import java.util.ArrayList;

/** The user centre's entries, as the server last gave them. */
public class EntryList {
    public ArrayList<Entry> entries = new ArrayList<>();

    public static class Entry {
        public String id;
        public String title;
        public String iconUrl;
        public String url;
    }
}
