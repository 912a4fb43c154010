/*
 * Task for the loan button on the deposit page. This ApiTask posts as a secured call to its
 * /mobile path on the default host. It parses the reply straight into EtcLoanButtonInfo, which
 * matches its generic type.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.solnorix.etc.model.entities.EtcLoanButtonInfo;

import java.lang.reflect.Type;

/**
 * 充值页借款按钮
 * The first commit names no path for this call; this one follows the /mobile naming of its
 * neighbours; backend handlers answer it under this path.
 */
public class LoanButtonTask extends ApiTask<EtcLoanButtonInfo> {

    public LoanButtonTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        return EtcLoanButtonInfo.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-loan-button";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
