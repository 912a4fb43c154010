/*
 * Secured query of application details on the cancel-card host, parsed into
 * DebitSwitchOrderDetail, with isEnabledProxy returning false.
 */
package com.solnorix.etc.module.cancelcard.task;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.DebitSwitchOrderDetail;

import java.lang.reflect.Type;

/**
 * 查询申请信息
 */
public class QueryApplyInfoTask extends HttpTask<DebitSwitchOrderDetail> {

    /**
     * Protected, so only this package or a subclass can build it, and it hands null to HttpTask
     * instead of an Activity.
     */
    protected QueryApplyInfoTask() {
        super(null);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // Gson's TypeToken captures the declared type; for this non-generic bean it matches the
        // class literal.
        return new TypeToken<DebitSwitchOrderDetail>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/query-apply-info";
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
