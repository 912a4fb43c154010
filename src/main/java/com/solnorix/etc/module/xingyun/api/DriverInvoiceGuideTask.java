/*
 * Fetches the driver invoice guide as a List of MakeInvoiceGuideBean from the ETC_INVOICE host. It
 * runs quietly, with both the toast and the progress dialog flags set to false, and reports every
 * message identifier as needing no session.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.xingyun.beans.MakeInvoiceGuideBean;

import java.lang.reflect.Type;
import java.util.List;

public class DriverInvoiceGuideTask extends HttpTask<List<MakeInvoiceGuideBean>> {

    public DriverInvoiceGuideTask(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean isShowToast() {
        return false;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_INVOICE;
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken subclass keeps the List element type at runtime, which a plain
        // List.class would lose to erasure.
        return new TypeToken<List<MakeInvoiceGuideBean>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/get-driver-invoice-guide";
    }

    @Override
    public boolean isNoSessionApi(String messageIdentifier) {
        return true;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
