/*
 * Task asking for the adjustment amount of this load. It posts as a secured call to the ETC host
 * at /mobile/query-adjust-money with no progress dialog, and parses the reply into AdjustMoney.
 * The TypeToken here wraps a non-generic class, so it gives the same Type as AdjustMoney.class.
 */
package com.solnorix.etc.jiangsu;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 查询本次圈存的调整金额
 */
public class AdjustMoneyTask extends HttpTask<AdjustMoney> {

    public AdjustMoneyTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.ETC;
    }

    @Override
    public Type getResultType() {
        return new TypeToken<AdjustMoney>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-adjust-money";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        // Returning false keeps the base task from showing its progress dialog for this request.
        return false;
    }
}
