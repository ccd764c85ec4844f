/*
 * Pads chosen views by the left and right window insets each time the window applies them, so they
 * stay clear of side bars and cutouts. apply sets the decor view's insets listener, replacing any
 * earlier one. get returns one shared instance whatever context is passed.
 */
package com.netease.mobile.link.widget.immersive;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

/**
 * Keeps views clear of the system bars and the display cutout on a full screen.
 */
public final class ImmersiveHelper {

    /**
     * Bit flags; LEFT | RIGHT pads both sides.
     */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    /**
     * A view and the sides (LEFT, RIGHT) to pad.
     */
    public static class Target {
        final View view;
        final int sides;

        public Target(View view, int sides) {
            this.view = view;
            this.sides = sides;
        }
    }

    private static final ImmersiveHelper instance = new ImmersiveHelper();

    public static ImmersiveHelper get(Context context) {
        return instance;
    }

    public void apply(Context context, Window window, final Target[] targets) {
        window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View decor, WindowInsets insets) {
                for (Target target : targets) {
                    View view = target.view;
                    if (view != null) {
                        // A side that is not chosen keeps its padding, and top and bottom never
                        // change. Example: sides RIGHT with a 96 px right inset sets the right
                        // padding to 96 and leaves the left as it was.
                        view.setPadding((target.sides & LEFT) != 0 ? insets.getSystemWindowInsetLeft() : view.getPaddingLeft(),
                                view.getPaddingTop(),
                                (target.sides & RIGHT) != 0 ? insets.getSystemWindowInsetRight() : view.getPaddingRight(),
                                view.getPaddingBottom());
                    }
                }
                // Passes the insets on to the decor's own handling, so the window still lays out
                // as it would without this listener.
                return decor.onApplyWindowInsets(insets);
            }
        });
    }
}
