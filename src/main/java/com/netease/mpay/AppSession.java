package com.netease.mpay;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.ScanCodeIntentData;

/** Process-wide state of the account SDK. */
public class AppSession {
    private static final AppSession INSTANCE = new AppSession();
    /** Set from outside the screens; the login screen consumes it once by starting login mode 24. */
    public final PendingState pendingState = new PendingState();
    /** The game's launch data and callback of the last login screen started. */
    public IntentData.CommonData launchData;
    public MpayCallback callback;
    /** What the game allows a scan (ExitActions.openScanner) to do, and how it is told of it. */
    public ScanCodeIntentData.Options scanOptions;
    public ScanCodeIntentData.FinishCallback scanFinishCallback;

    public static AppSession getInstance() {
        return INSTANCE;
    }

    public static class PendingState {
        private boolean pending;

        public boolean isPending() {
            return pending;
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }
    }
}
