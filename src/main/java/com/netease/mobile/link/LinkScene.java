package com.netease.mobile.link;

/**
 * Where a flow starts: the values of MobileLink.linkMobile's type, and the flow's inner steps.
 */
public enum LinkScene {
    Verify(1),
    Update(2),
    Status(3),
    ForceUpdate(4),
    Link(5),
    Status_Verify(6),
    RoleUpgrade(7),
    GuideInLogin(11);

    public final int value;

    /**
     * The mobile to link that the flow reports to the server; empty for none.
     */
    public String extra = "";

    LinkScene(int value) {
        this.value = value;
    }

    /**
     * @return the scene of the value; Status for an unknown one
     */
    public static LinkScene fromValue(int value) {
        for (LinkScene scene : values()) {
            if (scene.value == value) {
                return scene;
            }
        }
        return Status;
    }
}
