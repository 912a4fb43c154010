/*
 * Configures a secured, non-proxied HttpTask on the CREDIT host type that parses its reply into
 * DebitStatusInfo.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.DebitStatusInfo;

import java.lang.reflect.Type;

public class CreditUserProcessStatusTask extends HttpTask<DebitStatusInfo> {
    public CreditUserProcessStatusTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT_HOST;
    }

    @Override
    public Type getResultType() {
        // The TypeToken subclass tells Gson to build a DebitStatusInfo from the reply.
        return new TypeToken<DebitStatusInfo>() {
        }.getType();
    }

    @Override
    public String getHost() {
        // The host is resolved from getHostType, so only that override needs editing to switch
        // servers.
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit-user-process-status";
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
