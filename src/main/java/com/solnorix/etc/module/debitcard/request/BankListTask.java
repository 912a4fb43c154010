/*
 * Requests the bank card list under the CREDIT host type, with the reply read as PrepaidBankBean.
 * Unlike its neighbours it adds queryBankList, which builds the request parameters itself and
 * starts the call through HttpTask's execute.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.debitcard.bean.PrepaidBankBean;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Desc: 银行卡列表查询
 */
public class BankListTask extends HttpTask<PrepaidBankBean> {


    /**
     * Constructs an HttpTask with host activity provided.
     *
     * @param activity the host activity
     */
    public BankListTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT;
    }

    @Override
    public Type getResultType() {
        return new TypeToken<PrepaidBankBean>() {
        }.getType();
    }

    @Override
    public String getHost() {
        return HostManager.resolveHost(getHostType());
    }


    public void queryBankList() {
        // Each call builds a new map with two fixed filters, payAttribute set to normal and
        // cardType set to "1"; a caller of this method cannot change either.
        HashMap<String, Object> params = new HashMap<>();
        params.put("payAttribute", "normal");
        params.put("cardType", "1");
        // The map is wrapped in RequestParams for execute, which HttpTask supplies.
        execute(new RequestParams(params));
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit-prepay/query-bankcard-list";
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
