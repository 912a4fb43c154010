/*
 * Configures an HttpTask that reads the invoice title from the ETC_INVOICE host, leaving the reply
 * as a raw String for the caller to interpret.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class InvoiceTitleTask extends HttpTask<String> {
    public InvoiceTitleTask(Activity activity) {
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
        // Must stay consistent with the String type argument of the class declaration.
        return String.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/invoice/get-invoice-title";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
