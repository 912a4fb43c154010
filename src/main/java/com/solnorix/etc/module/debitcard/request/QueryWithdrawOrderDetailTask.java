/*
 * Configures a secured, non-proxied HttpTask on the CREDIT host type that parses its reply into
 * PrepaidWithdrawBean. It answers false to the progress-dialog hook only.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.PrepaidWithdrawBean;

import java.lang.reflect.Type;

public class QueryWithdrawOrderDetailTask extends HttpTask<PrepaidWithdrawBean> {

    public QueryWithdrawOrderDetailTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT_HOST;
    }

    @Override
    public Type getResultType() {
        // PrepaidWithdrawBean is also the result type of QueryWithdrawingTask, so a change to that
        // bean affects both replies.
        return new TypeToken<PrepaidWithdrawBean>() {
        }.getType();
    }

    @Override
    public String getHost() {
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit-prepay/query-withdraw-order-detail";
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        // Only the progress-dialog hook is overridden; the toast hook keeps HttpTask's answer.
        return false;
    }
}
