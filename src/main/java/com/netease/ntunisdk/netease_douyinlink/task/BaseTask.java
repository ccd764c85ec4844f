package com.netease.ntunisdk.netease_douyinlink.task;

/**
 * A request to the douyin-link server; execute sends it and answers mCallback once.
 */
public abstract class BaseTask<T> {

    protected ServerApiCallback<T> mCallback;

    public BaseTask(ServerApiCallback<T> callback) {
        mCallback = callback;
    }

    public abstract void execute();
}
