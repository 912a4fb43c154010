/*
 * Sets up a request to /mobile/query-param-config on the parameter-config host that returns the
 * raw response as a String. It needs no session, is marked secured and shows no dialog or toast;
 * ConfigStore runs one per configuration key.
 */
package com.solnorix.etc.module.home.myetc.support;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class ParamConfigTask extends HttpTask<String> {

    public ParamConfigTask(Activity activity) {
        super(activity);
    }


    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.PARAM_CONFIG;
    }

    @Override
    public Type getResultType() {
        return String.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-param-config";
    }

    @Override
    public boolean isNoSessionApi(String action) {
        // The action argument is ignored, so every action counts as no-session.
        return true;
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
