package com.netease.mobile.link.task.page;

import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.task.LinkTask;

/**
 * Links the device's number that one-tap checked, or the task's text asks for it.
 */
public class TextTask extends OneTapPage {

    @Override
    protected LinkTask fallback() {
        return LinkTaskFactory.createBindPhoneTask(task.scene, "", task.callback);
    }
}
