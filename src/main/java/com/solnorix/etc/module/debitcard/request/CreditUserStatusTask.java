/*
 * Configures a secured, non-proxied HttpTask on the CREDIT host type that parses its reply into
 * CreditStatusInfo. It is the only task in this package that overrides execute: it adds one fixed
 * parameter to each request and then passes the request to HttpTask.execute.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.debitcard.bean.CreditStatusInfo;

import java.lang.reflect.Type;

public class CreditUserStatusTask extends HttpTask<CreditStatusInfo> {

    public CreditUserStatusTask(Activity act) {
        super(act);
    }

    @Override
    protected HostType getHostType() {
        return HostConstants.CREDIT_HOST;
    }

    @Override
    public Type getResultType() {
        // The TypeToken subclass records CreditStatusInfo as Gson's target type.
        return new TypeToken<CreditStatusInfo>() {
        }.getType();
    }

    @Override
    public String getHost() {
        return HostManager.getHost(getHostType());
    }

    @Override
    public void execute(RequestParams requestParams) {
        // 请求中附带 ETC 版本号
        requestParams.getParams().put("etcVersion", 30604);
        // The parameter is added before super.execute so it is already in the parameters HttpTask
        // receives. A null requestParams, or a null getParams result, throws NullPointerException
        // here before anything is sent.
        super.execute(requestParams);
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit-user-status";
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
