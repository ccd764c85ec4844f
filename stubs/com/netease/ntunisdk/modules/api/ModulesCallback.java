/* Stand-in for the callback type of the UniSDK modules framework (the host program), not this project's code. */
package com.netease.ntunisdk.modules.api;

public interface ModulesCallback {
    void extendFuncCallback(String source, String module, String result);
}
