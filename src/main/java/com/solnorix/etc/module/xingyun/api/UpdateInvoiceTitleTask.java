/*
 * Configures an HttpTask that updates an invoice title together with its associated user cards on
 * the ETC_INVOICE host; no request helper exists, so callers pass the title and card data through
 * the base class.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class UpdateInvoiceTitleTask extends HttpTask<Void> {

    public UpdateInvoiceTitleTask(Activity activity) {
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
        // Void means no result body is decoded for this update.
        return Void.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/invoice/update-title-and-associated-user-card";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
