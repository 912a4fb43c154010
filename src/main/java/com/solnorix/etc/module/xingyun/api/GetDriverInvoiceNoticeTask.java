/*
 * Fetches a driver invoice notice from the invoice host and reads the reply as a String. No
 * parameters are built here; the caller passes any to the inherited execute. It runs with no toast
 * and no progress dialog, as a secured request.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 获取司机发票通知
 */
public class GetDriverInvoiceNoticeTask extends HttpTask<String> {
    public GetDriverInvoiceNoticeTask(Activity activity) {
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
        return "/etc-invoice/mobile/get-driver-invoice-notice";
    }


    @Override
    public boolean isNoSessionApi(String api) {
        return true;
    }

    @Override
    protected boolean isShowToast() {
        return false;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }
}
