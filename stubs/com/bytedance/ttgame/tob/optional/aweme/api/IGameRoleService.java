/* Stand-in for a type of ByteDance's game SDK (outside code), not this project's code. */
package com.bytedance.ttgame.tob.optional.aweme.api;

import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGameRoleReportResult;

public interface IGameRoleService {
    void reportGameRole(String accountId, GameAccountRole role, IGameRoleReportResult result);
}
