package com.solnorix.etc.http.task;

import android.app.Activity;

/**
 * 旧版按 key 查询配置的任务，同 HttpTask2
 */
public class HttpCallbackTask<T> extends HttpTask2<T> {

    public HttpCallbackTask(Activity activity) {
        super(activity);
    }
}
