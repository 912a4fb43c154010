/*
 * Describes a secured request for the multi-car account records keyed by uid, sent under the
 * CREDIT host type with the reply read as PrepaidBaseBean from the home bean package. No
 * parameters are set here, so any the endpoint needs come from the caller through HttpTask.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.home.bean.PrepaidBaseBean;

import java.lang.reflect.Type;

/**
 * Desc: 按用户查询多车账户记录
 */
public class PrepaidBaseTask extends HttpTask<PrepaidBaseBean> {


    /**
     * Constructs an HttpTask with host activity provided.
     *
     * @param activity the host activity
     */
    public PrepaidBaseTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT;
    }

    @Override
    public Type getResultType() {
        // The TypeToken subclass keeps PrepaidBaseBean as the runtime reply type.
        return new TypeToken<PrepaidBaseBean>() {
        }.getType();
    }

    @Override
    public String getHost() {
        // Resolved from getHostType, so the two stay in step.
        return HostManager.resolveHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit/account/multi-car-query-account-record-by-uid";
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
