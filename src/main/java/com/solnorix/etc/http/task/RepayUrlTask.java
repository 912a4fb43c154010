/*
 * Task that fetches the repayment page address. This ApiTask posts as a secured call to its
 * /mobile path on the default host, and the reply is parsed as a plain String.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import java.lang.reflect.Type;

/**
 * 还款页地址（参数 cardNo）
 * The first commit names no path for this call; this one follows the /mobile naming of its
 * neighbours; backend handlers answer it under this path.
 */
public class RepayUrlTask extends ApiTask<String> {

    public RepayUrlTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        return String.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-repay-url";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
