/*
 * Configures a secured, non-proxied HttpTask on the CREDIT host type that parses its reply into a
 * single JzCreditCardBillDetailInfo.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.JzCreditCardBillDetailInfo;

import java.lang.reflect.Type;

public class CreditCardBillDetailTask extends HttpTask<JzCreditCardBillDetailInfo> {

    /**
     * Only forwards the Activity to HttpTask; this class adds no fields of its own.
     */
    public CreditCardBillDetailTask(Activity act) {
        super(act);
    }

    @Override
    public Type getResultType() {
        return new TypeToken<JzCreditCardBillDetailInfo>() {
        }.getType();
    }

    @Override
    protected HostType getHostType() {
        return HostConstants.CREDIT_HOST;
    }

    @Override
    public String getHost() {
        // The host comes from getHostType via HostManager, so the server choice lives in one
        // override.
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/personal/credit-card-bill-detail";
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
