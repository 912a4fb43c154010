/*
 * Secured query of bill and transfer data on the cancel-card host, parsed into
 * CancelBillAndTransferBean. The progress dialog, toast and proxy hooks all return false, so none
 * of them is switched on for this call.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.CancelBillAndTransferBean;

import java.lang.reflect.Type;

/**
 * 查询销卡账单信息及资金去处
 */
public class QueryBillAndTransferTask extends HttpTask<CancelBillAndTransferBean> {

    public QueryBillAndTransferTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken subclass yields the bean's Type; the blank line inside its body
        // has no effect.
        return new TypeToken<CancelBillAndTransferBean>() {

        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/query-bill-and-transfer";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }

    @Override
    protected boolean isShowToast() {
        return false;
    }
}
