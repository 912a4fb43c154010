/*
 * Configures a secured, non-proxied HttpTask on the CREDIT host type that parses its reply into
 * JzPlateBillByByPeriod.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.JzPlateBillByByPeriod;

import java.lang.reflect.Type;

public class CreditCardPeriodBillTask extends HttpTask<JzPlateBillByByPeriod> {

    public CreditCardPeriodBillTask(Activity act) {
        super(act);
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken subclass gives Gson the exact target class at runtime.
        return new TypeToken<JzPlateBillByByPeriod>() {
        }.getType();
    }

    @Override
    protected HostType getHostType() {
        return HostConstants.CREDIT_HOST;
    }

    @Override
    public String getHost() {
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/personal/credit-card-period-bill";
    }

    @Override
    public boolean isEnabledProxy() {
        // Proxy stays off here, the same answer every task in this package gives.
        return false;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
