/*
 * Configures a secured, non-proxied HttpTask on the CREDIT host type whose reply is kept as a
 * plain String.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class WithdrawApplyTask extends HttpTask<String> {

    public WithdrawApplyTask(Activity act) {
        super(act);
    }

    @Override
    protected HostType getHostType() {
        return HostConstants.CREDIT_HOST;
    }

    @Override
    public Type getResultType() {
        // The String TypeToken keeps this task's getResultType in the same form as the
        // bean-returning tasks.
        return new TypeToken<String>() {
        }.getType();
    }

    @Override
    public String getHost() {
        // The host is read from getHostType through HostManager.
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit-prepay/withdraw-apply";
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
