/*
 * Shows a list of items in a focusable PopupWindow that drops below an anchor view. Subclasses
 * fill each row through bindItem and can react to closing through onDismiss. The constructor turns
 * the dimension resource ids into pixels once. Each show builds a fresh adapter and popup and
 * keeps that popup, so isShowing and hide act on the latest one.
 */
package com.netease.mobile.link.widget.picker;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.mobile.link.util.CommonUtils;

import java.util.ArrayList;

/**
 * A pop-up list under an anchor view, at most five rows high.
 */
public abstract class ListPicker<T> {

    public interface Listener {
    }

    private final ArrayList<T> items;
    private final int listLayout;
    private final int listId;
    private final int itemLayout;
    private final int itemHeight;
    private final int border;
    private final int width;
    private final View anchor;
    private final int offset;
    private PopupWindow popup;

    public ListPicker(ArrayList<T> items, int listLayout, int listId, int itemLayout, int itemHeightDimen,
                      int borderDimen, int widthDimen, View anchor, int offsetDimen) {
        Resources resources = anchor.getResources();
        this.items = items;
        this.listLayout = listLayout;
        this.listId = listId;
        this.itemLayout = itemLayout;
        // The pixel sizes come from the anchor's resources, so they follow that view's
        // configuration.
        this.itemHeight = resources.getDimensionPixelSize(itemHeightDimen);
        this.border = resources.getDimensionPixelSize(borderDimen);
        this.width = resources.getDimensionPixelSize(widthDimen);
        this.anchor = anchor;
        this.offset = resources.getDimensionPixelSize(offsetDimen);
    }

    public abstract void bindItem(View view, T item);

    /**
     * The pop-up closed, by hide or by a touch outside.
     */
    public void onDismiss() {
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void show(Activity activity, Listener listener) {
        if (CommonUtils.isActivityFinished(activity)) {
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the root view's layout params do not size it; the popup's
        // width and height do.
        View content = inflater.inflate(listLayout, null);
        ((ListView) content.findViewById(listId)).setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled row is reused and only bound again, so bindItem must set every field
                // it uses.
                if (view == null) {
                    view = inflater.inflate(itemLayout, parent, false);
                }
                bindItem(view, items.get(position));
                return view;
            }
        });
        // The height fits up to five rows plus one border above and one below. For example, 8
        // items with 48px rows and a 2px border give min(8,5)*48+2*2 = 244px, and an empty list
        // gives only the 4px of borders. The final true makes the popup focusable.
        popup = new PopupWindow(content, width, Math.min(items.size(), 5) * itemHeight + 2 * border, true);
        popup.setOutsideTouchable(true);
        // Every close, whether by hide, an outside touch or otherwise, reaches the subclass's
        // onDismiss.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ListPicker.this.onDismiss();
            }
        });
        // The popup sits at the anchor's left edge, moved down by offset pixels.
        popup.showAsDropDown(anchor, 0, offset);
    }

    public void hide() {
        // Before the first show there is no popup, so hide does nothing.
        if (popup != null) {
            popup.dismiss();
        }
    }
}
