/*
 * Configures a secured, non-proxied HttpTask on the CREDIT host type that parses its reply into
 * RepayOrderInfo.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.RepayOrderInfo;

import java.lang.reflect.Type;

public class RequestOrderNoTask extends HttpTask<RepayOrderInfo> {

    public RequestOrderNoTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        // The TypeToken subclass gives Gson RepayOrderInfo as its target, even though the host
        // type is CREDIT, not REPAY.
        return new TypeToken<RepayOrderInfo>() {
        }.getType();
    }

    @Override
    protected HostType getHostType() {
        return HostConstants.CREDIT_HOST;
    }

    @Override
    public String getHost() {
        // The host is resolved through getHostType on each call.
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/per/request-order-no";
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
