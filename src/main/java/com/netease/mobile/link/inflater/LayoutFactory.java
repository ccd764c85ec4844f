/*
 * Returns null for every view, which makes LayoutInflater fall back to creating each view itself.
 */
package com.netease.mobile.link.inflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Leaves each view to the default inflation.
 */
public class LayoutFactory implements LayoutInflater.Factory {

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return null;
    }
}
