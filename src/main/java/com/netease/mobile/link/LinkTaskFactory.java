/*
 * Builds the LinkTask objects that drive the phone-link flow, each pairing a scene and a result
 * callback with the name of one page class and an optional text. Most methods just pick the page
 * class. createForScene, createGuideTask and createUpdateTask also decide by scene and by the
 * YdNumberInfo support flag held in the LinkConfig singleton. createForScene also sets that
 * singleton's resume flag before building the task, so callers get both the task and a changed
 * global flag.
 */
package com.netease.mobile.link;

import com.netease.mobile.link.api.model.YdNumberInfo;
import com.netease.mobile.link.config.LinkConfig;
import com.netease.mobile.link.task.LinkTask;
import com.netease.mobile.link.task.guide.GuideLinkTask;
import com.netease.mobile.link.task.page.BindPhoneTask;
import com.netease.mobile.link.task.page.CommonLoginTask;
import com.netease.mobile.link.task.page.LinkTaskPage;
import com.netease.mobile.link.task.page.LoginCheckTask;
import com.netease.mobile.link.task.page.StatusTask;
import com.netease.mobile.link.task.page.TextInputTask;
import com.netease.mobile.link.task.page.TextTask;
import com.netease.mobile.link.task.page.VerifyTask;
import com.netease.mobile.link.task.page.YdAuthPageTask;
import com.netease.mobile.link.task.role.RoleTask;
import com.netease.mobile.link.task.role.RoleUpgradeTask;

public final class LinkTaskFactory {

    /**
     * Passes null as the text, unlike the other builders, which forward the caller's text.
     */
    public static LinkTask createLinkTask(final LinkScene scene,
                                          final LinkCallback resultCallback) {
        return new LinkTask(scene,
                LinkTaskPage.class.getName(),
                null, resultCallback);
    }

    public static LinkTask createTaskWithText(final LinkScene scene,
                                              final String text,
                                              final LinkCallback resultCallback) {
        return new LinkTask(scene,
                TextTask.class.getName(),
                text, resultCallback);
    }

    public static LinkTask createTaskWithField(final LinkScene scene,
                                               final String field,
                                               final String text,
                                               final LinkCallback resultCallback) {
        // The page is identified by its class name rather than an instance, so the same pattern
        // works for every page type.
        final LinkTask task = new LinkTask(scene,
                TextInputTask.class.getName(),
                text, resultCallback);
        // The field name travels in the task's extra slot, so whatever reads a TextInputTask must
        // take it from extra, not from text.
        task.extra = field;
        return task;
    }

    /**
     * Sets the LinkConfig resume flag first: every named case clears it, and only the
     * Status/default branch sets it. Each branch passes its own LinkScene constant rather than the
     * argument.
     */
    public static LinkTask createForScene(final LinkScene scene,
                                          final String text,
                                          final LinkCallback resultCallback) {
        LinkTask task;
        // Switching on an enum dereferences it, so a null scene throws NullPointerException here
        // before any flag is changed.
        switch (scene) {
            case Update: {
                LinkConfig.getInstance().setResumeFlag(false);
                task = createUpdateTask(LinkScene.Update, text, resultCallback);
                break;
            }
            case ForceUpdate: {
                LinkConfig.getInstance().setResumeFlag(false);
                task = createUpdateTask(LinkScene.ForceUpdate, text, resultCallback);
                break;
            }
            case Verify: {
                LinkConfig.getInstance().setResumeFlag(false);
                task = createLoginCheckTask(LinkScene.Verify, text, resultCallback);
                break;
            }
            case Status_Verify: {
                LinkConfig.getInstance().setResumeFlag(false);
                task = createLoginCheckTask(LinkScene.Status_Verify, text, resultCallback);
                break;
            }
            case RoleUpgrade: {
                LinkConfig.getInstance().setResumeFlag(false);
                task = new LinkTask(LinkScene.RoleUpgrade,
                        RoleUpgradeTask.class.getName(),
                        text, resultCallback);
                break;
            }
            // Any scene not listed above falls through to here and is rebuilt as LinkScene.Status.
            // For example, createForScene(LinkScene.Link, "", cb) returns a StatusTask whose scene
            // is Status, and sets the resume flag to true.
            case Status:
            default: {
                LinkConfig.getInstance().setResumeFlag(true);
                task = createStatusTask(LinkScene.Status, text, resultCallback);
                break;
            }
        }

        return task;
    }

    public static LinkTask createStatusTask(final LinkScene scene,
                                            final String text,
                                            final LinkCallback resultCallback) {
        return new LinkTask(scene,
                StatusTask.class.getName(),
                text, resultCallback);
    }

    public static LinkTask createVerifyTask(final LinkScene scene,
                                            final String text,
                                            final LinkCallback resultCallback) {
        return new LinkTask(scene,
                VerifyTask.class.getName(),
                text, resultCallback);
    }

    /**
     * Chooses the auth page when getYdNumberInfo().isSupported() is true and the common login page
     * otherwise. This assumes getYdNumberInfo() returns non-null.
     */
    public static LinkTask createGuideTask(final LinkScene scene,
                                           final String text,
                                           final LinkCallback resultCallback) {
        if (LinkConfig.getInstance().getYdNumberInfo().isSupported()) {
            return new LinkTask(scene,
                    YdAuthPageTask.class.getName(),
                    text, resultCallback);
        } else {
            return new LinkTask(scene,
                    CommonLoginTask.class.getName(),
                    text, resultCallback);
        }
    }

    public static LinkTask createBindPhoneTask(final LinkScene scene,
                                               final String text,
                                               final LinkCallback resultCallback) {
        return new LinkTask(scene,
                BindPhoneTask.class.getName(),
                text, resultCallback);
    }

    public static LinkTask createGuideInLoginTask(final LinkScene scene,
                                                  final String text,
                                                  final LinkCallback resultCallback) {
        return new LinkTask(scene,
                GuideLinkTask.class.getName(),
                text, resultCallback);
    }

    public static LinkTask createRoleTask(final LinkScene scene,
                                          final String text,
                                          final LinkCallback resultCallback) {
        return new LinkTask(scene,
                RoleTask.class.getName(),
                text, resultCallback);
    }

    public static LinkTask createYdTask(final LinkScene scene,
                                        final String text,
                                        final LinkCallback resultCallback) {
        return new LinkTask(scene,
                YdAuthPageTask.class.getName(),
                text, resultCallback);
    }

    /**
     * Used only by the Verify and Status_Verify cases of createForScene.
     */
    private static LinkTask createLoginCheckTask(final LinkScene scene,
                                                 final String text,
                                                 final LinkCallback resultCallback) {
        return new LinkTask(scene,
                LoginCheckTask.class.getName(),
                text, resultCallback);
    }

    private static LinkTask createUpdateTask(final LinkScene scene,
                                             final String text,
                                             final LinkCallback resultCallback) {
        // Only ForceUpdate counts as forced, so Update with support gives YdAuthPageTask, while
        // ForceUpdate always gives CommonLoginTask whatever the support flag says.
        final boolean force = scene == LinkScene.ForceUpdate;
        final YdNumberInfo numberInfo = LinkConfig.getInstance().getYdNumberInfo();
        if (!force && numberInfo.isSupported()) {
            return new LinkTask(scene,
                    YdAuthPageTask.class.getName(),
                    text, resultCallback);
        } else {
            return new LinkTask(scene,
                    CommonLoginTask.class.getName(),
                    text, resultCallback);
        }
    }
}
