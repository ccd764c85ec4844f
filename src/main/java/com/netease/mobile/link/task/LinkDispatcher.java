package com.netease.mobile.link.task;

import com.netease.mobile.link.MobileLinkActivity;
import com.netease.mobile.link.R;
import com.netease.mobile.link.task.page.LinkTaskPage;
import com.netease.mobile.link.util.CommonUtils;

import java.util.ArrayList;

/**
 * Shows the flow's pages, one at a time, and goes back through them.
 */
public class LinkDispatcher {

    private final MobileLinkActivity activity;

    private final ArrayList<LinkTask> tasks = new ArrayList<LinkTask>();

    public LinkDispatcher(MobileLinkActivity activity) {
        this.activity = activity;
    }

    public void dispatch(LinkTask task) {
        tasks.add(task);
        show(task);
    }

    /**
     * Back to the page before; on the first page the flow is cancelled.
     */
    public void handleBack() {
        int count = tasks.size();
        if (count > 1) {
            tasks.remove(count - 1);
            show(tasks.get(count - 2));
        } else if (count == 1) {
            tasks.get(0).callback.onCancel();
        }
    }

    private void show(LinkTask task) {
        if (CommonUtils.isActivityFinished(activity)) {
            return;
        }
        LinkTaskPage page = (LinkTaskPage) activity.getSupportFragmentManager().getFragmentFactory()
                .instantiate(activity.getClassLoader(), task.pageClass);
        page.task = task;
        page.dispatcher = this;
        // a request's answer may come after the state was saved
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.mobile_link__container, page).commitAllowingStateLoss();
    }
}
