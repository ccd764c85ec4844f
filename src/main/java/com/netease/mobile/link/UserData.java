package com.netease.mobile.link;

/**
 * The game's user, handed to each MobileLink call.
 */
public class UserData {

    public String uid;

    public String ticket;

    public String roleId;

    public String hostId;

    /**
     * The ticket that allows forceUpdateMobileLink.
     */
    public String forceUpdateTicket;

    /**
     * The ticket is the account SDK's, not the game's.
     */
    public boolean mpayTicket;

    public UserData(String uid, String ticket, String roleId, String hostId) {
        this.uid = uid;
        this.ticket = ticket;
        this.roleId = roleId;
        this.hostId = hostId;
    }

    public UserData markedMpayTicket() {
        mpayTicket = true;
        return this;
    }

    @Override
    public String toString() {
        return "UserData{uid=" + uid + ", roleId=" + roleId + ", hostId=" + hostId + ", mpayTicket=" + mpayTicket + "}";
    }
}
