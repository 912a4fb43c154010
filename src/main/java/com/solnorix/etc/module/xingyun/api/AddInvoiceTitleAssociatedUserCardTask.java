/*
 * Configures a secured request to the invoice host's add-invoice-title-associated-user-card
 * endpoint, with Void as the declared result type. No parameters are built here, so the caller
 * supplies them through the inherited execute. A progress dialog is requested while the request
 * runs.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 发票抬头关联卡
 */
public class AddInvoiceTitleAssociatedUserCardTask extends HttpTask<Void> {
    public AddInvoiceTitleAssociatedUserCardTask(Activity activity) {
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
        return "/etc-invoice/mobile/invoice/add-invoice-title-associated-user-card";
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
