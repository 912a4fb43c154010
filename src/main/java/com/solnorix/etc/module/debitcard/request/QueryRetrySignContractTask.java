/*
 * Configures a secured, non-proxied HttpTask on the CREDIT host type that parses its reply into
 * ResignInfo.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.ResignInfo;

import java.lang.reflect.Type;

public class QueryRetrySignContractTask extends HttpTask<ResignInfo> {

    public QueryRetrySignContractTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT_HOST;
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken subclass keeps ResignInfo as the runtime target type for Gson.
        return new TypeToken<ResignInfo>() {
        }.getType();
    }

    @Override
    public String getHost() {
        // The host is taken from getHostType through HostManager, so it always matches the
        // declared host type.
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit/sign/query-retry-sign-contract";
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
