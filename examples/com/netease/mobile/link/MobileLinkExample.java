package com.netease.mobile.link;

import com.netease.mobile.link.task.page.BindPhoneTask;

import org.junit.Test;

/**
 * The game's part: it sets the library up, asks its player to verify a phone and prints the
 * Callback's code. LinkFlow points the library at the local phone-binding server (the stand-in
 * LocalLinkServer) and plays the player, who links a new phone with the code that the server sent.
 */
public class MobileLinkExample extends LinkFlow {

    @Test
    public void verifyAPhone() throws Exception {
        link.init(game, "example_game", "app_channel", "netease");
        UserData player = new UserData("player-1", "ticket-1", "role-1", "host-1");
        start(() -> link.verifyMobileLink(player, callback), BindPhoneTask.class);

        newPhone("13800001111");
        System.out.println("MobileLinkExample: Callback.onFinish(" + awaitResult() + "); the server links player-1 to "
                + server.user("player-1").linkMobile);
    }
}
