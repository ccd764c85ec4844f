/* Stand-in for the UniSDK core's HTTP callback (the host program), not this project's code. */
package com.netease.ntunisdk.base.utils;

public interface HTTPCallback {
    /** Gets the reply body ("" when the request failed); true asks for a retry. */
    boolean processResult(String result, String transParam);
}
