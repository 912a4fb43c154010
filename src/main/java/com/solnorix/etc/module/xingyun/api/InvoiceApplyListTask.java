/*
 * Configures an HttpTask that loads the invoice application list from the ETC_INVOICE host, with
 * the reply decoded as an ArrayList of InvoiceApplyItem and the progress dialog flag set.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.xingyun.beans.InvoiceApplyItem;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class InvoiceApplyListTask extends HttpTask<ArrayList<InvoiceApplyItem>> {
    public InvoiceApplyListTask(Activity activity) {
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
        // The TypeToken subclass captures ArrayList<InvoiceApplyItem> at runtime; ArrayList.class
        // alone would leave the element type unknown to the decoder.
        return new TypeToken<ArrayList<InvoiceApplyItem>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/get-invoice-apply";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
