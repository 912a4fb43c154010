/*
 * Fetches the batch invoice apply list from the invoice host and reads the reply as a list of
 * InvoiceApplyItem. Parameters come from the caller via the inherited execute, and the secured
 * request shows a progress dialog.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.xingyun.beans.InvoiceApplyItem;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 获取批量开票申请列表
 */
public class GetBatchInvoiceApplyTask extends HttpTask<ArrayList<InvoiceApplyItem>> {
    public GetBatchInvoiceApplyTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.INVOICE;
    }

    @Override
    public Type getResultType() {
        // An anonymous TypeToken subclass keeps the InvoiceApplyItem element type, which
        // ArrayList.class alone would lose to erasure.
        return new TypeToken<ArrayList<InvoiceApplyItem>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/get-batch-invoice-apply";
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
