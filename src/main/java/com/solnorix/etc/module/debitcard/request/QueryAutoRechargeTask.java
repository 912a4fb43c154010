/*
 * Describes a secured request for the auto deposit record under the CREDIT host type, with the
 * reply read as PrepaidAutoRechargeRecord. Its overrides return only fixed values, so every
 * instance builds the same request apart from what the caller passes to execute.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.PrepaidAutoRechargeRecord;

import java.lang.reflect.Type;

/**
 * 查询自动充值记录
 */
public class QueryAutoRechargeTask extends HttpTask<PrepaidAutoRechargeRecord> {
    /**
     * Constructs an HttpTask with host activity provided.
     *
     * @param activity the host activity
     */
    public QueryAutoRechargeTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT;
    }

    @Override
    public Type getResultType() {
        // The TypeToken subclass keeps the record type at runtime for parsing.
        return new TypeToken<PrepaidAutoRechargeRecord>() {
        }.getType();
    }

    @Override
    public String getHost() {
        // The host follows getHostType.
        return HostManager.resolveHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit-prepay/auto-deposit/query-record";
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }
}
