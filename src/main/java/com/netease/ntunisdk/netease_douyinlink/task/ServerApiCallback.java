/*
 * Receives a task's result: parsed data on success, or a code and message on failure.
 */
package com.netease.ntunisdk.netease_douyinlink.task;

public interface ServerApiCallback<Data> {
    void onSuccess(Data data);
    void onFailure(int code, String errorMsg);
}
