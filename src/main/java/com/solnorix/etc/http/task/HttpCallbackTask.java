/*
 * ConfigValueTask subclass that adds nothing; it reads from the config host and path like its
 * parent.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

/**
 * 旧版按 key 查询配置的任务，同 ConfigValueTask
 */
public class HttpCallbackTask<T> extends ConfigValueTask<T> {

    public HttpCallbackTask(Activity activity) {
        super(activity);
    }
}
