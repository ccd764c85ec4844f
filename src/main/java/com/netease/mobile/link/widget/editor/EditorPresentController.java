/*
 * Singleton that tracks at most one presented FloatEditorDialog and closes it once the soft
 * keyboard goes away. show wraps the dialog in a PresentedDialog, which keeps the source field's
 * window token and hangs a global-layout listener on the dialog's decor view. On each layout pass,
 * that listener asks a KeyboardCheckTask whether a check may start. A pass that sees the keyboard
 * up marks a pending close. A later pass with the keyboard down schedules a check 600 ms out, and
 * that check dismisses the dialog if the keyboard is still gone. dismiss and dismissPresented
 * unregister the listener and drop the wrapper when it matches the dialog.
 */
package com.netease.mobile.link.widget.editor;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.netease.mobile.link.log.LinkLogger;

/**
 * Keeps track of the presented float editor and dismisses it once the soft
 * input method window is gone.
 */
public final class EditorPresentController {

    /**
     * Task checking whether the soft input method window is gone.
     */
    static abstract class KeyboardCheckTask implements Runnable {

        /**
         * Display height in pixels, read once at construction; 0 when no window was available,
         * which makes tryAcquire refuse every check.
         */
        private int screenHeight;

        private Window window;

        /**
         * Set when tryAcquire grants a check and cleared at the end of run, so only one posted
         * check is outstanding at a time.
         */
        public volatile boolean checking;

        /**
         * Set when a layout pass sees the keyboard up; run only dismisses while this is set, so a
         * check that never saw the keyboard closes nothing.
         */
        public volatile boolean pendingClose;

        /**
         * Initializer. Note the dialog can be {@code null}, but, the screen
         * height will be kept as 0 meaning the caller can't access the main
         * task.
         */
        KeyboardCheckTask(FloatEditorDialog dialog) {
            // get screen height
            window = dialog != null ? dialog.getWindow() : null;
            if (window != null) {
                WindowManager wm = window.getWindowManager();
                Point point = new Point();
                wm.getDefaultDisplay().getSize(point);
                screenHeight = point.y;
            } else {
                screenHeight = 0;
            }
            checking = false;
            pendingClose = false;
        }

        /**
         * @return true if the window is squeezed by the keyboard.
         */
        private boolean isKeyboardShown() {
            View rootView = window != null ? window.getDecorView() : null;
            // Compares the window's bottom edge with the screen height, with 100 pixels of slack.
            // Example: screen 1920 and a window at y=1000 that is 300 high give 1000+300+100=1400
            // < 1920, so the keyboard counts as shown; a window whose bottom reaches 1880 gives
            // 1980, so it does not.
            if (rootView != null) {
                int[] location = new int[2];
                rootView.getLocationOnScreen(location);
                LinkLogger.log(String.format("FEPresentController: isKeyboardOn: @windowY=%d, " +
                            "@windowHeight=%d, @screenHeight=%d",
                        location[1], rootView.getHeight(), screenHeight));
                // smaller window height means the layout being squeezed because
                // of the keyboard being shown.
                if (location[1] + rootView.getHeight() + 100 < screenHeight) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Called when the keyboard is gone.
         */
        abstract void onKeyboardGone();

        /**
         * @return true if the caller can access this task.
         */
        public final synchronized boolean tryAcquire() {
            // check whether we have initialized
            if (screenHeight <= 0) {
                return false;
            }
            // The keyboard test runs before the checking test, so a pass with the keyboard up
            // still records pendingClose even while a check is queued.
            if (isKeyboardShown()) {
                pendingClose = true;
                return false;
            }
            if (checking) {
                return false;
            }
            // Granting marks the task busy; the caller must post run, since run is what releases
            // it.
            checking = true;
            return true;
        }

        @Override
        public void run() {
            // Rechecks after the delay: a keyboard that reappeared in the meantime leaves the
            // dialog open and pendingClose still set.
            boolean keyboardOn = isKeyboardShown();
            LinkLogger.log("FEPresentController: onGlobalLayout check run: " + keyboardOn);
            if (pendingClose && !keyboardOn) {
                // Cleared before the callback so one keyboard hide triggers one dismissal.
                pendingClose = false;
                onKeyboardGone();
            }
            checking = false;
        }
    }

    /**
     * Presented dialog with a listener watching its window layout.
     */
    static final class PresentedDialog {

        /**
         * Window token of the source field, used by dismissPresented to hide the soft keyboard.
         */
        final IBinder windowToken;

        final FloatEditorDialog dialog;

        /**
         * Null when registration failed, which turns removeListener into a no-op.
         */
        ViewTreeObserver.OnGlobalLayoutListener layoutListener;

        public PresentedDialog(ExpandEditText editText, final FloatEditorDialog dialog) {
            windowToken = editText.getWindowToken();
            this.dialog = dialog;
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                // A Handler built with no arguments binds to the looper of the thread constructing
                // this wrapper, so the delayed check runs on that thread.
                private final Handler handler = new Handler();

                private final KeyboardCheckTask keyboardTask = new KeyboardCheckTask(dialog) {

                    @Override
                    final void onKeyboardGone() {
                        LinkLogger.log("FEPresentController: onSoftInputMethodGone");
                        EditorPresentController.getInstance().dismiss(dialog);
                    }
                };

                @Override
                public final void onGlobalLayout() {
                    KeyboardCheckTask task = keyboardTask;
                    if (task != null && task.tryAcquire()) {
                        LinkLogger.log("FEPresentController: onGlobalLayout check");
                        // run executes 600 ms later on that handler and rechecks the keyboard at
                        // that point.
                        handler.postDelayed(task, 600L);
                    }
                }
            };
            // Any exception from registration leaves layoutListener null instead of propagating,
            // so show still goes on to display the dialog.
            try {
                dialog.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            } catch (IllegalStateException e) {
                layoutListener = null;
            } catch (Exception e) {
                layoutListener = null;
            }
        }

        public final void removeListener() {
            if (dialog != null && layoutListener != null) {
                Window window = dialog.getWindow();
                try {
                    ViewTreeObserver vto = window.getDecorView().getViewTreeObserver();
                    // removeOnGlobalLayoutListener exists from API 16; older releases only offer
                    // removeGlobalOnLayoutListener.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        vto.removeOnGlobalLayoutListener(layoutListener);
                    } else {
                        vto.removeGlobalOnLayoutListener(layoutListener);
                    }
                } catch (Exception ex) {}
            }
        }

        /**
         * Identity comparison, not equals.
         */
        public final boolean belongsTo(FloatEditorDialog dialog) {
            return this.dialog == dialog;
        }
    }

    private static EditorPresentController instance;

    /**
     * Created lazily on the first call; synchronized so that concurrent first calls share one
     * instance.
     */
    public static synchronized EditorPresentController getInstance() {
        if (instance == null) {
            instance = new EditorPresentController();
        }
        return instance;
    }

    private PresentedDialog presented = null;

    /**
     * Constructor.
     */
    private EditorPresentController() {
        super();
    }

    /**
     * Called from the dialog's dismiss listener. The keyboard is hidden against whichever wrapper
     * is tracked, even one for another dialog, but the wrapper is dropped only when it belongs to
     * the given dialog.
     */
    final synchronized void dismissPresented(Context context, FloatEditorDialog dialog) {
        // force dismiss soft-input-method
        if (presented != null) {
            PresentedDialog presentedDialog = presented;
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(presentedDialog.windowToken, 0);
            }
            // remove helper instance only if it is the presented dialog
            if (presented.belongsTo(dialog)) {
                presented.removeListener();
                presented = null;
            }
        }
    }

    /**
     * If the exact float editor is already presented, do nothing.
     */
    final synchronized void show(ExpandEditText editText, FloatEditorDialog dialog) {
        LinkLogger.log("FEPresentController: show: " + editText + " " + dialog);
        if (editText == null || dialog == null) {
            return;
        }
        int visibility = editText.getVisibility();
        if (visibility != View.VISIBLE) {
            return;
        }
        // A different dialog, or the same one no longer showing, replaces the wrapper. The old
        // listener is removed first so the observer stops driving the old check task. Then a fresh
        // wrapper and task are built before the dialog is shown.
        if (presented != null && presented.belongsTo(dialog) && dialog.isShowing()) {
            return;
        } else {
            if (presented != null) {
                presented.removeListener();
            }
            presented = new PresentedDialog(editText, dialog);
            dialog.show();
        }
    }

    /**
     * Dismiss dialog and unregister listener from layout.
     */
    final synchronized void dismiss(FloatEditorDialog dialog) {
        // The given dialog is dismissed even when it is not the tracked one. The wrapper is
        // cleared only on an identity match, so a null dialog clears nothing.
        LinkLogger.log("FEPresentController: dismiss: " + dialog);
        if (dialog != null) {
            dialog.dismiss();
        }
        if (presented != null && presented.belongsTo(dialog)) {
            presented.removeListener();
            presented = null;
        }
    }
}
