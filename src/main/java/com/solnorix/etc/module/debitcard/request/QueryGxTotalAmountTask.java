/*
 * Configures a secured, non-proxied HttpTask on the REPAY host type whose reply is kept as a
 * String. It answers false to the progress-dialog hook but leaves the toast hook to HttpTask.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class QueryGxTotalAmountTask extends HttpTask<String> {

    public QueryGxTotalAmountTask(Activity act) {
        super(act);
    }

    @Override
    public Type getResultType() {
        return new TypeToken<String>() {
        }.getType();
    }

    @Override
    protected HostType getHostType() {
        return HostConstants.REPAY_HOST;
    }

    @Override
    public String getHost() {
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        // This path sits outside the /repay prefix used by the other REPAY tasks, yet it is still
        // paired with the REPAY host type.
        return "/mobile/live/statement/gx/queryTotalAmount";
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
        // Answers false here, while most tasks in this package leave this hook to HttpTask.
        return false;
    }
}
