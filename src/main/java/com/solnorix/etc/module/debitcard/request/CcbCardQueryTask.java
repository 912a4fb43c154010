/*
 * Queries card data at the self-query path on the default host and parses the reply into
 * CcbCardBean. Host, path, the secured flag and the proxy flag are fixed overrides read by
 * HttpTask. This task does not override isShowProgressDialog, so that flag keeps whatever value
 * the base class gives it.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.CcbCardBean;

import java.lang.reflect.Type;

/**
 * 解析卡签发 api返回结果
 */
public class CcbCardQueryTask extends HttpTask<CcbCardBean> {

    public CcbCardQueryTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        return new TypeToken<CcbCardBean>() {}.getType();
    }

    @Override
    public String getHost() {
        return HostManager.getHost(getHostType());
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.HOST_TYPE_DEFAULT;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/ccb-card-query-self";
    }

    /**
     * Returning false opts this request out of the proxy setting that the base class checks
     * through this flag.
     */
    @Override
    public boolean isEnabledProxy() {
        return false;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
