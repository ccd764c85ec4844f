/* Stand-in for a type of ByteDance's game SDK (outside code), not this project's code. */
package com.bytedance.ttgame.tob.optional.aweme.api.callback;

public interface IGameRoleReportResult {
    void onSuccess();

    void onFailed(int code, String msg);
}
