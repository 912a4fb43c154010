/*
 * Fetches the invoice titles tied to a list of apply orders from the invoice host and reads the
 * reply as a list of InvoiceApplyTitle. Parameters come from the caller via the inherited execute,
 * and the secured request shows a progress dialog.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.xingyun.beans.InvoiceApplyTitle;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 根据订单信息获取抬头
 */
public class GetApplyTitleListTask extends HttpTask<ArrayList<InvoiceApplyTitle>> {
    public GetApplyTitleListTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.INVOICE;
    }

    @Override
    public Type getResultType() {
        // An anonymous TypeToken subclass keeps the element type of the list, which
        // ArrayList.class alone would lose to erasure.
        return new TypeToken<ArrayList<InvoiceApplyTitle>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/get-title-info-by-apply-order-list";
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
