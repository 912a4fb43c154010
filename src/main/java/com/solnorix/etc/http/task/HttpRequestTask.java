/*
 * HttpTask subclass that adds nothing; all of its behaviour comes from HttpTask.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

/**
 * 旧版请求任务，同 HttpTask
 */
public class HttpRequestTask<T> extends HttpTask<T> {

    public HttpRequestTask(Activity activity) {
        super(activity);
    }
}
