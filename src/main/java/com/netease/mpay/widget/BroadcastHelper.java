/*
 * Registers and unregisters receivers through a static map keyed by the context's identity hash
 * plus a caller key. It also sends and reads the account-deletion status broadcast. register first
 * drops any receiver held under the same context and key, so at most one stays registered for each
 * pair. The status travels as two boolean extras that sendDeletionStatus writes and parse reads.
 */
package com.netease.mpay.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/** Broadcasts inside the app. A screen's receivers are kept by a key, under which it unregisters them. */
public class BroadcastHelper {
    /** A stored account is being deleted, or was deleted. */
    public static final String ACTION_ACCOUNT_DELETE_STATUS_CHANGED = "ACTION_ACCOUNT_DELETE_STATUS_CHANGED";
    private static final Map<String, BroadcastReceiver> RECEIVERS = new HashMap<>();

    public static class DeletionStatus {
        public boolean inDeletion;
        public boolean deleted;
    }

    public static void register(Context context, String key, String action, BroadcastReceiver receiver) {
        unregister(context, key);
        // Key "home" on a context whose identity hash is 123 becomes "123/home"; the same key on
        // another context is a separate entry.
        RECEIVERS.put(key(context, key), receiver);
        IntentFilter filter = new IntentFilter(action);
        // From API 33 (TIRAMISU) the receiver is registered as not exported, so broadcasts from
        // other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregister(Context context, String key) {
        BroadcastReceiver receiver = RECEIVERS.remove(key(context, key));
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    private static String key(Context context, String key) {
        return System.identityHashCode(context) + "/" + key;
    }

    public static void sendDeletionStatus(Context context, boolean inDeletion, boolean deleted) {
        // setPackage limits delivery to receivers in this app's own package.
        context.sendBroadcast(new Intent(ACTION_ACCOUNT_DELETE_STATUS_CHANGED).setPackage(context.getPackageName())
                .putExtra("in_deletion", inDeletion).putExtra("deleted", deleted));
    }

    public static DeletionStatus parse(Intent intent) {
        DeletionStatus status = new DeletionStatus();
        // Missing extras read as false, so an intent without them parses as neither in deletion
        // nor deleted.
        status.inDeletion = intent.getBooleanExtra("in_deletion", false);
        status.deleted = intent.getBooleanExtra("deleted", false);
        return status;
    }
}
