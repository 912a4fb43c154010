/*
 * Secured query of fast card-opening data on the cancel-card host, parsed into a list of
 * FastOpenCardBean, with both the proxy hook and the toast hook returning false.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.FastOpenCardBean;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 查询快速开户信息
 */
public class QueryFastOpenCardTask extends HttpTask<List<FastOpenCardBean>> {


    public QueryFastOpenCardTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // TypeToken keeps the element type FastOpenCardBean, which a raw List class would lose at
        // runtime through erasure.
        return new TypeToken<List<FastOpenCardBean>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/query-fast-open-card";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }

    /**
     * isShowProgressDialog is not overridden, so that flag keeps HttpTask's own value.
     */
    @Override
    protected boolean isShowToast() {
        return false;
    }
}
