package com.netease.mobile.link.task;

import com.netease.mobile.link.LinkCallback;
import com.netease.mobile.link.LinkScene;

/**
 * One page of a flow: its scene, the page's class name, its text and the flow's result callback.
 */
public class LinkTask {

    public final LinkScene scene;
    public final String pageClass;
    public final String text;
    public final LinkCallback callback;

    /**
     * A value the page needs besides its text.
     */
    public String extra;

    public LinkTask(LinkScene scene, String pageClass, String text, LinkCallback callback) {
        this.scene = scene;
        this.pageClass = pageClass;
        this.text = text;
        this.callback = callback;
    }
}
