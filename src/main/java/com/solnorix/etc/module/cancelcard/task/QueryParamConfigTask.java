/*
 * Sets up a secured request to the query-param-config path on the CONFIG host. It runs without a
 * progress dialog or a toast, unlike the CANCEL_CARD tasks beside it, and HttpTask sends it from
 * these settings.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.solnorix.etc.http.host.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 拉取参数配置
 */

public class QueryParamConfigTask extends HttpTask<String> {

    public QueryParamConfigTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.CONFIG;
    }

    @Override
    public Type getResultType() {
        // The reply is read as a plain String.
        return String.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-param-config";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowToast() {
        return false;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }
}
