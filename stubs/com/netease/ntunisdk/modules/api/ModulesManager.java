/*
 * Stand-in for the UniSDK modules framework (part of the host program), not this project's code: a
 * bus on which a plug-in registers a callback for a module and sends that module requests. It holds
 * the one module that the notification kit uses, "permission": requestPermission asks the user for
 * the runtime permission on the Activity given to init, and answers the callback registered for
 * that source and module with {"methodId":"requestPermission","permissionName":..,"result":
 * "granted" or "denied"}.
 */
package com.netease.ntunisdk.modules.api;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModulesManager {
    private static final ModulesManager sInst = new ModulesManager();

    private final Map<String, ModulesCallback> callbacks = new ConcurrentHashMap<>();
    private Context context;

    public static ModulesManager getInst() {
        return sInst;
    }

    public void init(Context ctx) {
        context = ctx;
    }

    public void addModuleCallback(String source, String module, ModulesCallback callback) {
        callbacks.put(source + "/" + module, callback);
    }

    public void extendFunc(String source, String module, String json) {
        try {
            JSONObject request = new JSONObject(json);
            if (!"permission".equals(module) || !"requestPermission".equals(request.optString("methodId"))) {
                Log.e("ModulesManager", "no such module method: " + module + " " + json);
                return;
            }
            String permission = request.optString("permissionName");
            boolean granted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            if (granted || !(context instanceof Activity)) {
                answer(source, module, permission, granted);
                return;
            }
            Bundle args = new Bundle();
            args.putStringArray(PermissionFragment.KEYS, new String[] {source, module, permission});
            PermissionFragment fragment = new PermissionFragment();
            fragment.setArguments(args);
            ((Activity) context).getFragmentManager().beginTransaction().add(fragment, permission).commit();
        } catch (JSONException e) {
            Log.e("ModulesManager", "extendFunc: " + e.getMessage());
        }
    }

    void answer(String source, String module, String permission, boolean granted) {
        ModulesCallback callback = callbacks.get(source + "/" + module);
        if (callback == null) {
            return;
        }
        try {
            JSONObject result = new JSONObject().put("methodId", "requestPermission")
                    .put("permissionName", permission).put("result", granted ? "granted" : "denied");
            callback.extendFuncCallback(source, module, result.toString());
        } catch (JSONException e) {
            Log.e("ModulesManager", "answer: " + e.getMessage());
        }
    }

    /** A fragment without a view that asks for the permission and hands the answer back. */
    public static class PermissionFragment extends Fragment {
        static final String KEYS = "keys";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                requestPermissions(new String[] {getArguments().getStringArray(KEYS)[2]}, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
            String[] keys = getArguments().getStringArray(KEYS);
            getInst().answer(keys[0], keys[1], keys[2],
                    results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED);
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
