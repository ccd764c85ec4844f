/* Stand-in for a type of ByteDance's game SDK (outside code), not this project's code. */
package com.bytedance.ttgame.tob.optional.teamplay.api.service;

import com.bytedance.ttgame.tob.optional.teamplay.api.callback.OnTeamPlayEventListener;

public interface ITeamPlayService {
    void startTeamPlay(OnTeamPlayEventListener listener);
}
