package com.solnorix.etc.http.task;

import android.app.Activity;

/**
 * 旧版请求任务，同 HttpTask
 */
public class LegacyHttpTask<T> extends HttpTask<T> {

    public LegacyHttpTask(Activity activity) {
        super(activity);
    }
}
