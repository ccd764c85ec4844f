package com.netease.mpay.storage.model;

import java.util.HashMap;

/** The badge state of each user-centre entry, by entry id. */
public class EntryStates {
    public HashMap<String, Integer> states = new HashMap<>();
}
