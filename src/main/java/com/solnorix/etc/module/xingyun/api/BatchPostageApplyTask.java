/*
 * Configures a secured request to the invoice host's batch-postage-apply endpoint and reads the
 * reply as one InvoiceMailOrder. No parameters are built here, so the caller passes them through
 * the inherited execute. A progress dialog is requested while the request runs.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.xingyun.beans.InvoiceMailOrder;

import java.lang.reflect.Type;

/**
 * 批量申请邮寄
 */
public class BatchPostageApplyTask extends HttpTask<InvoiceMailOrder> {
    public BatchPostageApplyTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.INVOICE;
    }

    @Override
    public Type getResultType() {
        return InvoiceMailOrder.class;
    }


    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/batch-postage-apply";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return true;
    }
}
