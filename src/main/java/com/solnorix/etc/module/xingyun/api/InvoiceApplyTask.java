/*
 * Configures a secured request to the invoice host's invoice-apply endpoint and reads the reply as
 * a single String. No parameters are built here, so callers pass them to the inherited execute,
 * and a progress dialog is requested.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class InvoiceApplyTask extends HttpTask<String> {
    public InvoiceApplyTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.INVOICE;
    }

    @Override
    public Type getResultType() {
        return String.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/invoice-apply";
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
