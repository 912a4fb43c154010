/*
 * Describes a secured request for the car list from query-pre-credit-car-success-list under the
 * CREDIT host type, with the reply read as a list of PrepaidCardBean.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.PrepaidCardBean;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Desc: 预授信成功的车辆列表
 */
public class QueryPrepaidCardsTask extends HttpTask<List<PrepaidCardBean>> {


    /**
     * Constructs an HttpTask with host activity provided.
     *
     * @param activity the host activity
     */
    public QueryPrepaidCardsTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT;
    }

    @Override
    public Type getResultType() {
        // A class literal cannot name List<PrepaidCardBean>, so the anonymous TypeToken keeps the
        // element type at runtime and entries are built as PrepaidCardBean rather than generic
        // maps.
        return new TypeToken<List<PrepaidCardBean>>() {
        }.getType();
    }

    @Override
    public String getHost() {
        // The host follows getHostType above.
        return HostManager.resolveHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-pre-credit-car-success-list";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }
}
