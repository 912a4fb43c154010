/*
 * Loan check request on the cancel-card host: a secured call to the check-loan path whose reply is
 * parsed into LoanResult, with isShowProgressDialog returning true.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.LoanResult;

import java.lang.reflect.Type;

/**
 * 贷款检查接口
 */
public class CheckLoanTask extends HttpTask<LoanResult> {


    public CheckLoanTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // The class literal is enough here because LoanResult has no type arguments to keep.
        return LoanResult.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/check-loan";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return true;
    }
}
