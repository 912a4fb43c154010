/*
 * Configures a secured request to the invoice host's invoice-refund endpoint, with Void as the
 * declared result type. Its path sits under the html segment rather than mobile. No parameters are
 * built here, and a progress dialog is requested.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class InvoiceRefundTask extends HttpTask<Void> {
    public InvoiceRefundTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.INVOICE;
    }

    @Override
    public Type getResultType() {
        return Void.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/html/invoice-refund";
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
