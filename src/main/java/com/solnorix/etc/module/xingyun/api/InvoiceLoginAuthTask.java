/*
 * Configures a secured request to the invoice host's login-auth endpoint and reads the reply as a
 * single String. No parameters are built here, so callers pass them to the inherited execute, and
 * a progress dialog is requested while it runs.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class InvoiceLoginAuthTask extends HttpTask<String> {
    public InvoiceLoginAuthTask(Activity activity) {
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
        return "/etc-invoice/mobile/invoice/login-auth";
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
