/*
 * Stand-in for ByteDance's team-play service (outside code), not this project's code. A deep link
 * that carries a "room_id" is a team-play invitation; starting team play then asks the game to
 * join that room, and to create one when no invitation came.
 */
package com.bytedance.ttgame.tob.optional.teamplay.api.instance;

import android.net.Uri;

import com.bytedance.ttgame.tob.optional.teamplay.api.callback.OnTeamPlayEventListener;
import com.bytedance.ttgame.tob.optional.teamplay.api.service.ITeamPlayService;

public class TeamPlayService implements ITeamPlayService {
    private static final TeamPlayService sInst = new TeamPlayService();

    /** How often team play was started. */
    public int starts;
    private Uri invitation;

    public static TeamPlayService getInstance() {
        return sInst;
    }

    public boolean handleOpenURL(Uri uri) {
        invitation = uri.getQueryParameter("room_id") == null ? null : uri;
        return invitation != null;
    }

    @Override
    public void startTeamPlay(OnTeamPlayEventListener listener) {
        starts++;
        if (invitation != null) {
            listener.onRequestJoinRoom(invitation.getQueryParameter("room_id"), invitation.getQueryParameter("extra"));
        } else {
            listener.onRequestCreateRoom();
        }
    }
}
