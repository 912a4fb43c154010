/*
 * Fetches EMS order data from the default host and parses it into CcbEmsOrderBean. All of its
 * behaviour sits in constant overrides that HttpTask reads: the action is secured, the proxy is
 * disabled, and both the progress dialog flag and the toast flag are true. getHost resolves the
 * host through getHostType.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.CcbEmsOrderBean;

import java.lang.reflect.Type;

/**
 * 解析建行邮寄地址信息返回结果
 */
public class CcbEmsOrderQueryTask extends HttpTask<CcbEmsOrderBean> {

    public CcbEmsOrderQueryTask(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean isShowProgressDialog() {
        return true;
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.HOST_TYPE_DEFAULT;
    }

    @Override
    public Type getResultType() {
        return new TypeToken<CcbEmsOrderBean>() {}.getType();
    }

    /**
     * Within this package, this is the only task that sets the toast flag; the others leave it at
     * the base class value.
     */
    @Override
    protected boolean isShowToast() {
        return true;
    }

    @Override
    public String getHost() {
        return HostManager.getHost(getHostType());
    }


    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/ccb-ems-order-query";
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
