package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.IntentData;

import java.util.UUID;

/**
 * Starts a screen: every target runs in HostActivity, which creates the target's controller. The
 * launch data stays in BindManager.callbacks; the Intent carries its key.
 */
public class ActivityNavigator {
    private static final String EXTRA_TARGET = "com.netease.mpay.target";

    /**
     * The screens that can be started, with the class of the controller that shows each, by its
     * name, so that the host finds a screen as soon as it is built. Targets without a class have
     * no screen in this code base: they end at once with an ErrorResult (PlaceholderController).
     */
    public enum ActivityTarget {
        LoginActivity("AccountLoginHandler"),
        UrsLoginActivity("UrsLoginDelegate"),
        UrsSmsLoginActivity("UrsSmsLoginDelegate"),
        OAuthLoginActivity("OAuthLoginDelegate"),
        UserCenterActivity("UserCenterController"),
        ScanCodeActivity("codescanner.ScanCodeHandler"),
        QrCodeScannerActivity, QrCodeLoginActivity, RegistrationActivity, MobileLoginActivity, Mobile2LoginActivity,
        MobileRelatedLoginActivity, WebLinksActivity, UserMessageCenter2Activity, SelectDepositAmountActivity,
        ScanCodeLoginActivity, ScanCodePayActivity, MobileDisabledActivity;

        private final String controller;

        ActivityTarget() {
            this(null);
        }

        ActivityTarget(String controller) {
            this.controller = controller == null ? null : "com.netease.mpay." + controller;
        }
    }

    public static class ActivityOptions {
        final boolean animate;

        public ActivityOptions(boolean animate) {
            this.animate = animate;
        }
    }

    /** With a request code the caller gets the screen's result in onActivityResult. */
    public static void start(Activity activity, ActivityTarget target, IntentData data, ActivityOptions options,
                             Integer requestCode) {
        Intent intent = new Intent(activity, HostActivity.class).putExtra(EXTRA_TARGET, target.name());
        if (data != null) {
            data.callbackKey = UUID.randomUUID().toString();
            BindManager.getInstance().callbacks.put(data.callbackKey, data);
            intent.putExtra(IntentData.EXTRA_KEY, data.callbackKey);
        }
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        if (options != null && !options.animate) {
            activity.overridePendingTransition(0, 0);
        }
    }

    public static void launch(Activity activity, ActivityTarget target, IntentData data, ActivityOptions options,
                              Integer requestCode) {
        start(activity, target, data, options, requestCode);
    }

    static BaseController create(FragmentActivity activity) {
        ActivityTarget target = ActivityTarget.valueOf(activity.getIntent().getStringExtra(EXTRA_TARGET));
        if (target.controller != null) {
            try {
                return Class.forName(target.controller).asSubclass(BaseController.class)
                        .getConstructor(FragmentActivity.class).newInstance(activity);
            } catch (ClassNotFoundException e) {
                Logger.debug("no screen for " + target + " in this build");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return new PlaceholderController(activity);
    }
}
