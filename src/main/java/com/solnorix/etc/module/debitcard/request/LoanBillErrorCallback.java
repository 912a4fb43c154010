/*
 * Describes a secured request for the loan bill error list, sent to loanBillErrorQuery under the
 * REPAY host type with the reply read as LoanBillErrorListVo. It matches CorrectListTask apart
 * from path and reply type.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.LoanBillErrorListVo;

import java.lang.reflect.Type;

/**
 * 放款账单错误列表查询
 */
public class LoanBillErrorCallback extends HttpTask<LoanBillErrorListVo> {
    /**
     * Constructs an HttpTask with host activity provided.
     *
     * @param activity the host activity
     */
    public LoanBillErrorCallback(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken subclass keeps LoanBillErrorListVo as the runtime reply type.
        return new TypeToken<LoanBillErrorListVo>() {
        }.getType();
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.REPAY;
    }

    @Override
    public String getHost() {
        // The host follows the REPAY type returned above.
        return HostManager.resolveHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/repay/mobile/loanBillErrorQuery";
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
