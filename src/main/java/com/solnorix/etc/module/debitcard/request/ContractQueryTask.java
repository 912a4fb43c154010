/*
 * Configures a secured, non-proxied HttpTask on the REPAY host type whose reply is parsed into
 * BillAgreementInfo.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.BillAgreementInfo;

import java.lang.reflect.Type;

/**
 * The annotation makes each use of this class raise a compiler deprecation warning. The class
 * itself is set up like the other tasks here.
 */
@Deprecated
public class ContractQueryTask extends HttpTask<BillAgreementInfo> {

    public ContractQueryTask(Activity act) {
        super(act);
    }

    @Override
    public Type getResultType() {
        return new TypeToken<BillAgreementInfo>() {
        }.getType();
    }

    @Override
    protected HostType getHostType() {
        return HostConstants.REPAY_HOST;
    }

    @Override
    public String getHost() {
        // The host is looked up from getHostType on each call, so editing getHostType alone moves
        // this request to another server.
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/repay/mobile/contract/query";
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
