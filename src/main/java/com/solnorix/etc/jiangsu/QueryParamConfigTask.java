/*
 * Describes a secured HTTP call to /mobile/query-param-config on the PARAM_CONFIG host, with no
 * progress dialog and the result parsed as a plain String. The Liaoning handler runs it
 * synchronously to fetch one configuration value by key.
 */
package com.solnorix.etc.jiangsu;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class QueryParamConfigTask extends HttpTask<String> {
    public QueryParamConfigTask(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    public Type getResultType() {
        return new TypeToken<String>() {
        }.getType();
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
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.PARAM_CONFIG;
    }
}
