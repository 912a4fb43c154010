/*
 * Describes a secured request for the withdraw account record. It fills the HttpTask hooks with
 * the CREDIT host type, the query-withdraw-account path and PrepaidWithdrawAccount as the reply
 * type, and holds no state beyond the Activity handed to HttpTask.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.PrepaidWithdrawAccount;

import java.lang.reflect.Type;

/**
 * Desc: 提现账户信息
 */
public class AccountInfoTask extends HttpTask<PrepaidWithdrawAccount> {


    /**
     * Constructs an HttpTask with host activity provided.
     *
     * @param activity the host activity
     */
    public AccountInfoTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT;
    }

    @Override
    public Type getResultType() {
        // An anonymous TypeToken subclass keeps the generic type at runtime, so the reply type is
        // PrepaidWithdrawAccount rather than an erased one.
        return new TypeToken<PrepaidWithdrawAccount>() {
        }.getType();
    }

    @Override
    public String getHost() {
        // Resolved from getHostType, so changing the host type there also moves this request.
        return HostManager.resolveHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit-prepay/query-withdraw-account";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }


    @Override
    public boolean isEnabledProxy() {
        return false;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }
}
