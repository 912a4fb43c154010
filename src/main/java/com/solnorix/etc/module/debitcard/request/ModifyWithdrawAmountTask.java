/*
 * Configures a secured, non-proxied HttpTask on the CREDIT host type whose reply is kept as a
 * plain String.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class ModifyWithdrawAmountTask extends HttpTask<String> {

    public ModifyWithdrawAmountTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT_HOST;
    }

    @Override
    public Type getResultType() {
        // The result is a bare String, so callers get the reply without any bean mapping.
        return new TypeToken<String>() {
        }.getType();
    }

    @Override
    public String getHost() {
        // The host is derived from getHostType each time it is asked for.
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit-prepay/modify-withdraw-amount";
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
