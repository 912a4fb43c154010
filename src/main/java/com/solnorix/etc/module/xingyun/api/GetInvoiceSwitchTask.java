/*
 * Fetches the driver upgrade switch from the invoice host and reads the reply as an
 * InvoiceSwitchBean. No parameters are built here; the caller passes any to the inherited execute.
 * It runs with no toast and no progress dialog, as a secured request.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.xingyun.beans.InvoiceSwitchBean;

import java.lang.reflect.Type;

/**
 * 获取是否需要更新的开关
 */
public class GetInvoiceSwitchTask extends HttpTask<InvoiceSwitchBean> {
    public GetInvoiceSwitchTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.INVOICE;
    }

    @Override
    public Type getResultType() {
        return InvoiceSwitchBean.class;
    }


    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/get-driver-up-grade-switch";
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
