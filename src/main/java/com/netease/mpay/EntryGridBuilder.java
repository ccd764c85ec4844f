package com.netease.mpay;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.netease.mpay.storage.model.EntryList;
import com.netease.mpay.storage.model.EntryStates;

/**
 * The user centre's grid: a cell for each entry with its title, marked when the server gives the
 * entry a state; a tap hands the entry to the listener. gameId, uid and columns: the grid's own,
 * which plain cells do not need.
 */
public class EntryGridBuilder {
    private final Activity activity;
    private final EntryList entries;
    private final EntryStates states;
    private final OnEntryClickListener listener;

    public interface OnEntryClickListener {
        void onEntryClick(EntryList.Entry entry);
    }

    public EntryGridBuilder(Activity activity, String gameId, String uid, EntryList entries, EntryStates states,
                            int columns, OnEntryClickListener listener) {
        this.activity = activity;
        this.entries = entries;
        this.states = states;
        this.listener = listener;
    }

    public ListAdapter build() {
        return new ArrayAdapter<EntryList.Entry>(activity, android.R.layout.simple_list_item_1, entries.entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) super.getView(position, convertView, parent);
                EntryList.Entry entry = getItem(position);
                Integer state = states.states.get(entry.id);
                cell.setText(state != null && state > 0 ? entry.title + " \u2022" : entry.title);
                cell.setOnClickListener(v -> listener.onEntryClick(entry));
                return cell;
            }
        };
    }
}
