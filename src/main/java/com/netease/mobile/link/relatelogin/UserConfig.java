/*
 * Holds the user's three related-login flags, fixed at construction.
 */
package com.netease.mobile.link.relatelogin;

public class UserConfig {

    public final boolean mGuideRelatedMobile;

    public final boolean mRelatedLoginEnabled;

    public final boolean mRelatedLoginOn;

    public UserConfig(boolean guideRelatedMobile, boolean relatedLoginEnabled, boolean relatedLoginOn) {
        mGuideRelatedMobile = guideRelatedMobile;
        mRelatedLoginEnabled = relatedLoginEnabled;
        mRelatedLoginOn = relatedLoginOn;
    }

    /**
     * Prints all three flags, named without the m prefix.
     */
    @Override
    public String toString() {
        return "UserConfig{guideRelatedMobile=" + mGuideRelatedMobile + ", relatedLoginEnabled="
                + mRelatedLoginEnabled + ", relatedLoginOn=" + mRelatedLoginOn + "}";
    }
}
