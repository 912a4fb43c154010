/*
 * Configures a secured, non-proxied HttpTask on the CREDIT host type that parses its reply into
 * BillPersonBillCardInfo.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.BillPersonBillCardInfo;

import java.lang.reflect.Type;

public class CreditCardBillsTask extends HttpTask<BillPersonBillCardInfo> {

    public CreditCardBillsTask(Activity act) {
        super(act);
    }

    @Override
    protected HostType getHostType() {
        return HostConstants.CREDIT_HOST;
    }

    @Override
    public Type getResultType() {
        // The TypeToken subclass records BillPersonBillCardInfo as the target type for Gson.
        return new TypeToken<BillPersonBillCardInfo>() {
        }.getType();
    }

    @Override
    public String getHost() {
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/personal/credit-card-bills";
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }

    @Override
    public boolean isSecuredAction() {
        // Answers true, as every task in this package does; what that flag changes is decided in
        // HttpTask, not here.
        return true;
    }
}
