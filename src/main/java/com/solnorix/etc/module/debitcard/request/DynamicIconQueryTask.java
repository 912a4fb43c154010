/*
 * Requests the dynamic icon list from the default host and parses it into a List of DebitIconBean.
 * Before handing the parameters to HttpTask.execute, this class adds an etcVersion field to them,
 * so every call that goes through this execute carries that field. The proxy is disabled and the
 * action is secured.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.home.bean.DebitIconBean;

import java.lang.reflect.Type;
import java.util.List;

public class DynamicIconQueryTask extends HttpTask<List<DebitIconBean>> {
    public DynamicIconQueryTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.HOST_TYPE_DEFAULT;
    }

    @Override
    public Type getResultType() {
        // The TypeToken keeps the List element type, which List.class alone would lose to erasure,
        // so Gson can build DebitIconBean items.
        return new TypeToken<List<DebitIconBean>>() {}.getType();
    }

    @Override
    public String getHost() {
        return HostManager.getHost(getHostType());
    }

    @Override
    public void execute(RequestParams params) {
        params.getParams().put("etcVersion", 30604);
        super.execute(params);
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit/api/dynamic/query";
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
