/*
 * Configures an HttpTask for the invoice list call on the ETC_INVOICE host; the result type is
 * String, so the list arrives undecoded and parsing is left to the caller.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class InvoiceListTask extends HttpTask<String> {
    public InvoiceListTask(Activity activity) {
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
        // Changing this to a bean type also requires changing the class's type argument to match.
        return String.class;
    }


    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/get-invoice-list";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
