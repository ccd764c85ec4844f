package com.netease.mobile.link.api.base;

/**
 * Called on the main thread.
 */
public interface ResponseCallback<T> {
    void onResult(ApiResponse<T> response);
}
