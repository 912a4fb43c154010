/*
 * HttpTask subclass with no overrides; all of its behaviour is HttpTask's.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

/**
 * 旧版请求任务，同 HttpTask
 */
public class BaseHttpTask<T> extends HttpTask<T> {

    public BaseHttpTask(Activity activity) {
        super(activity);
    }
}
