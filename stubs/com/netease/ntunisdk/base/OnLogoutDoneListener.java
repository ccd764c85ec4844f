/* Stand-in for a listener type of the UniSDK core (the host program), not this project's code. */
package com.netease.ntunisdk.base;

public interface OnLogoutDoneListener {
    void logoutDone(int code);
}
