/*
 * Declares the HTTP task for the card-prefix invoice query. It targets the ETC_INVOICE host and a
 * fixed relative path, and maps the reply to InvoiceCardContactBean. It flags the call as secured
 * and returns false for both the progress-dialog and toast hooks, so no built-in loading or
 * message UI is requested.
 */
package com.solnorix.etc.module.xingyun;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.xingyun.beans.InvoiceCardContactBean;

import java.lang.reflect.Type;

public class InvoiceCardContactTask extends HttpTask<InvoiceCardContactBean> {
    public InvoiceCardContactTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_INVOICE;
    }

    @Override
    public Type getResultType() {
        return InvoiceCardContactBean.class;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/query-by-card-prefix";
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    protected boolean isShowToast() {
        return false;
    }
}
