/*
 * HttpTask subclass with no overrides; the dialogs and the request flow are all HttpTask's.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

/**
 * 旧版请求任务，同 HttpTask
 */
public class SilentRequestTask<T> extends HttpTask<T> {

    public SilentRequestTask(Activity activity) {
        super(activity);
    }
}
