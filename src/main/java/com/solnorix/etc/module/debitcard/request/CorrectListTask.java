/*
 * Describes a secured request for the loan bill correction list, sent to loanBillCorrectQuery with
 * the reply read as LoanBillCorrectListVo.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.LoanBillCorrectListVo;

import java.lang.reflect.Type;

/**
 * 放款账单更正列表查询
 */
public class CorrectListTask extends HttpTask<LoanBillCorrectListVo> {
    /**
     * Constructs an HttpTask with host activity provided.
     *
     * @param activity the host activity
     */
    public CorrectListTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken subclass carries the reply type past erasure for parsing.
        return new TypeToken<LoanBillCorrectListVo>() {
        }.getType();
    }

    @Override
    protected HostManager.HostType getHostType() {
        // REPAY rather than CREDIT; getHost resolves from this value, and the path below also
        // begins with /repay.
        return HostConstants.REPAY;
    }

    @Override
    public String getHost() {
        return HostManager.resolveHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/repay/mobile/loanBillCorrectQuery";
    }

    @Override
    public boolean isEnabledProxy() {
        // Both flag overrides answer fixed values and take no input.
        return false;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
