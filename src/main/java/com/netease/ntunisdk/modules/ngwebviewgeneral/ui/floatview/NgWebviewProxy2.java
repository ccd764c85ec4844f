package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

public class NgWebviewProxy2 {
    /** Told when the soft keyboard comes up over the web view and when it goes down again. */
    public interface KeyboardListener {
        void up();

        void down();
    }
}
