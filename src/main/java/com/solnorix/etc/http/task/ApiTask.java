/*
 * HttpTask subclass with no overrides; its subclasses set their own path and result type.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

/**
 * 旧版请求任务，同 HttpTask
 */
public class ApiTask<T> extends HttpTask<T> {

    public ApiTask(Activity activity) {
        super(activity);
    }
}
