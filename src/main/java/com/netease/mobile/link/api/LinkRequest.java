package com.netease.mobile.link.api;

import com.netease.mobile.link.api.base.ResponseCallback;

import org.json.JSONObject;

/**
 * A page's request; its data comes back as sent.
 */
public class LinkRequest extends ApiTask<JSONObject> {

    public LinkRequest(String path, ResponseCallback<JSONObject> callback) {
        super(path, callback);
    }

    @Override
    protected JSONObject parse(JSONObject data) {
        return data;
    }
}
