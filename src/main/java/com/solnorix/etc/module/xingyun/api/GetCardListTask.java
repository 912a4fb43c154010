/*
 * Fetches the invoicing card list from the invoice host and reads the reply as a list of
 * InvoiceMainCardItem. Parameters come from the caller via the inherited execute, and the secured
 * request shows a progress dialog.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.xingyun.beans.InvoiceMainCardItem;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 获取开票卡列表
 */
public class GetCardListTask extends HttpTask<ArrayList<InvoiceMainCardItem>> {
    public GetCardListTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.INVOICE;
    }

    @Override
    public Type getResultType() {
        // An anonymous TypeToken subclass keeps the InvoiceMainCardItem element type, which
        // ArrayList.class alone would lose to erasure.
        return new TypeToken<ArrayList<InvoiceMainCardItem>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/card/get-card-list";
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
