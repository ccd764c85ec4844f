package com.netease.mobile.link.relatelogin;

import android.app.Activity;

/**
 * Related login (logging in with the linked mobile), handled by the account SDK that installs it
 * with MobileLink.setRelatedLoginHandler.
 */
public interface RelatedLoginHandler {

    /**
     * Asks which guide to show; onSuccess gets a CheckGuideResp.
     */
    void checkGuideInLogin(RelatedLoginCallback callback);

    UserConfig getUserConfig();

    /**
     * Lets the user check a linked mobile that the server marked for checking.
     */
    void openMobileDisabledPage(RelatedLoginCallback callback);

    /**
     * The link changed: the account SDK fetches the user's related-login state again.
     */
    void syncUserRelatedLoginInfo();

    /**
     * Switches related login; onSuccess gets an UpdateRlStatusResp.
     *
     * @param source "guide" or "user_center"
     */
    void updateRelatedLoginStatus(boolean on, String source, Activity activity, RelatedLoginCallback callback);
}
