/*
 * Configures a secured, non-proxied HttpTask on the REPAY host type that parses its reply into
 * BillLoanDetailInfo.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.BillLoanDetailInfo;

import java.lang.reflect.Type;

public class LoanBillDetailTask extends HttpTask<BillLoanDetailInfo> {

    public LoanBillDetailTask(Activity act) {
        super(act);
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken subclass gives Gson BillLoanDetailInfo as the target type at
        // runtime.
        return new TypeToken<BillLoanDetailInfo>() {
        }.getType();
    }

    @Override
    protected HostType getHostType() {
        // This is the REPAY host type, unlike most tasks here, which use CREDIT.
        return HostConstants.REPAY_HOST;
    }

    @Override
    public String getHost() {
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/repay/mobile/loanBillDetail";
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
