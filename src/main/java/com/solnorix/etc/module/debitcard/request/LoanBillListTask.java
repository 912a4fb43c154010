/*
 * Configures a secured, non-proxied HttpTask on the REPAY host type that parses its reply into one
 * LoanBillPageRsp.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.LoanBillPageRsp;

import java.lang.reflect.Type;

public class LoanBillListTask extends HttpTask<LoanBillPageRsp> {

    public LoanBillListTask(Activity act) {
        super(act);
    }

    @Override
    public Type getResultType() {
        // The TypeToken subclass lets Gson build a LoanBillPageRsp from the reply.
        return new TypeToken<LoanBillPageRsp>() {
        }.getType();
    }

    @Override
    protected HostType getHostType() {
        return HostConstants.REPAY_HOST;
    }

    @Override
    public String getHost() {
        // Switching getHostType switches the host, since this reads it through HostManager.
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/repay/mobile/loanBill/list";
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
