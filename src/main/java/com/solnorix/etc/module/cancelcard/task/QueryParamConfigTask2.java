/*
 * Secured parameter configuration lookup that, alone among these tasks, targets the PARAM_CONFIG
 * host and a path without the cancel-card prefix. The reply is read as a String, and both the
 * progress dialog and toast hooks return false.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class QueryParamConfigTask2 extends HttpTask<String> {

    public QueryParamConfigTask2(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.PARAM_CONFIG;
    }

    @Override
    public Type getResultType() {
        // String.class is used directly, so no TypeToken is needed.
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
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    protected boolean isShowToast() {
        return false;
    }
}
