/*
 * Secured query on the cancel-card host for data on an already opened card, parsed into one
 * OpenedCardBean, with isEnabledProxy returning false.
 */
package com.solnorix.etc.module.cancelcard.task;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.OpenedCardBean;

import java.lang.reflect.Type;

/**
 * 查询已开户信息
 */
public class QueryOpenedCardByVanTask extends HttpTask<OpenedCardBean> {

    /**
     * Protected and without an Activity parameter: it passes null to HttpTask, and only this
     * package or subclasses can call it.
     */
    protected QueryOpenedCardByVanTask() {
        super(null);
    }
    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        return new TypeToken<OpenedCardBean>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/get-open-card-by-van";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }
}
