/*
 * Gives the one-tap page, as its fallback, the login guide's task, built for the same scene and
 * callback with empty text.
 */
package com.netease.mobile.link.task.guide;

import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.task.LinkTask;
import com.netease.mobile.link.task.page.OneTapPage;

/**
 * The login guide's one-tap page.
 */
public class GuideYdTask extends OneTapPage {

    @Override
    protected LinkTask fallback() {
        return LinkTaskFactory.createGuideInLoginTask(task.scene, "", task.callback);
    }
}
