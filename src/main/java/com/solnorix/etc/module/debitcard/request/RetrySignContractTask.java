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

public class RetrySignContractTask extends HttpTask<String> {

    public RetrySignContractTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT_HOST;
    }

    @Override
    public Type getResultType() {
        // The reply is left as a String, so any structure in it is up to the caller to read.
        return new TypeToken<String>() {
        }.getType();
    }

    @Override
    public String getHost() {
        // The host follows getHostType via HostManager.
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit/sign/retry-sign-contract";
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
