/*
 * Describes a secured request for the latest records from show-lately-record under the CREDIT host
 * type, with the reply read as a list of PrepaidBillBean.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.PrepaidBillBean;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Desc: 账单
 */
public class QueryPrepaidBillsTask extends HttpTask<List<PrepaidBillBean>> {


    /**
     * Constructs an HttpTask with host activity provided.
     *
     * @param activity the host activity
     */
    public QueryPrepaidBillsTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT;
    }

    @Override
    public Type getResultType() {
        // A class literal cannot name List<PrepaidBillBean>, so the anonymous TypeToken keeps the
        // element type at runtime and each entry can be built as a PrepaidBillBean rather than a
        // generic map.
        return new TypeToken<List<PrepaidBillBean>>() {
        }.getType();
    }

    @Override
    public String getHost() {
        // The host follows getHostType above.
        return HostManager.resolveHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit-prepay/show-lately-record";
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
