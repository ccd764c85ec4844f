package com.netease.ntunisdk.netease_douyinlink.handler;

import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Puts a wrapper around the game's logout listener: a logout is told to the observers first, then
 * to the game. Replacing again keeps an existing wrapper, so the observers hear each logout once.
 */
public final class LogoutDoneHandler {

    private static final List<OnLogoutDoneListener> sObservers = new CopyOnWriteArrayList<>();

    private LogoutDoneHandler() {
    }

    public static void replaceLogoutDoneListener() {
        OnLogoutDoneListener current = SdkMgr.getInst().getLogoutListener();
        if (!(current instanceof Wrapper)) {
            SdkMgr.getInst().setLogoutListener(new Wrapper(current));
        }
    }

    public static void addObserver(OnLogoutDoneListener observer) {
        sObservers.add(observer);
    }

    private static class Wrapper implements OnLogoutDoneListener {
        private final OnLogoutDoneListener mGameListener;

        Wrapper(OnLogoutDoneListener gameListener) {
            mGameListener = gameListener;
        }

        @Override
        public void logoutDone(int code) {
            for (OnLogoutDoneListener observer : sObservers) {
                observer.logoutDone(code);
            }
            if (mGameListener != null) {
                mGameListener.logoutDone(code);
            }
        }
    }
}
