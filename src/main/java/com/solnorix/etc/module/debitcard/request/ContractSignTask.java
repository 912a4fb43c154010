/*
 * Configures a secured, non-proxied HttpTask on the REPAY host type whose reply is kept as a plain
 * String rather than mapped to a bean.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 协议签约api
 *
 */
@Deprecated
public class ContractSignTask extends HttpTask<String> {

    public ContractSignTask(Activity act) {
        super(act);
    }

    @Override
    public Type getResultType() {
        // String is wrapped in a TypeToken only to keep the same getResultType shape as the bean
        // tasks; the reply still ends up as a String.
        return new TypeToken<String>() {
        }.getType();
    }

    @Override
    protected HostType getHostType() {
        return HostConstants.REPAY_HOST;
    }

    @Override
    public String getHost() {
        // The host follows getHostType, so both must change together only through that one method.
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/repay/mobile/contract/sign";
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
