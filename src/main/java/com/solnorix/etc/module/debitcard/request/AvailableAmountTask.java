/*
 * Describes a secured request for the amount that may be withdrawn, sent under the CREDIT host
 * type to query-withdraw-available-amount. The reply type is BigDecimal, which keeps a decimal
 * amount exact where a double could round it.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;
import java.math.BigDecimal;

/**
 * Desc: 可提现金额
 */
public class AvailableAmountTask extends HttpTask<BigDecimal> {


    /**
     * Constructs an HttpTask with host activity provided.
     *
     * @param activity the host activity
     */
    public AvailableAmountTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT;
    }

    @Override
    public Type getResultType() {
        return new TypeToken<BigDecimal>() {
        }.getType();
    }

    @Override
    public String getHost() {
        // The host follows getHostType, so only that method needs changing to point the request
        // elsewhere.
        return HostManager.resolveHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit-prepay/query-withdraw-available-amount";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }

    /**
     * Fixed false; none of the flag overrides here read any input.
     */
    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }
}
