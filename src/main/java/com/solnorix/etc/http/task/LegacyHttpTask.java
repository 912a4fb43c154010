/*
 * HttpTask subclass that only keeps two empty hooks for older subclasses to override; the request
 * flow itself is HttpTask's.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

/**
 * 旧版请求任务，同 HttpTask
 */
public class LegacyHttpTask<T> extends HttpTask<T> {

    public LegacyHttpTask(Activity activity) {
        super(activity);
    }

    /**
     * 旧版的空结果回调。结果为空时这里的网络层仍走 onSucceed(null)，所以此回调不会被调用。
     */
    protected void onEmptyResult() {
    }

    /**
     * 旧版的断网回调。这里的网络层把所有失败都交给 onError(TaskResult.Status)，所以此回调不会被调用。
     */
    protected void netError() {
    }
}
