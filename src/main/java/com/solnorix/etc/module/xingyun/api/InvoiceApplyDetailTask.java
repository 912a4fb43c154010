/*
 * Configures an HttpTask that queries the detail of one invoice application by order on the
 * ETC_INVOICE host, decoding the reply into an InvoiceApplyDetailBean. No parameter-building
 * helper is defined, so whatever identifies the order is passed by the caller through the base
 * class.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.xingyun.beans.InvoiceApplyDetailBean;

import java.lang.reflect.Type;

public class InvoiceApplyDetailTask extends HttpTask<InvoiceApplyDetailBean> {
    public InvoiceApplyDetailTask(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean isShowProgressDialog() {
        return true;
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_INVOICE;
    }

    @Override
    public Type getResultType() {
        return InvoiceApplyDetailBean.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/query-apply-detail-by-order";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
