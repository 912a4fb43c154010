/*
 * Fetches the protocol list, covering signed and unsigned entries as the endpoint path suggests,
 * from the invoice host and reads the reply as a XingyunProtocInfo. No parameters are built here;
 * the caller passes any to the inherited execute, and a progress dialog is shown.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.xingyun.beans.XingyunProtocInfo;

import java.lang.reflect.Type;

public class QueryProtocListTask extends HttpTask<XingyunProtocInfo> {
    public QueryProtocListTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.INVOICE;
    }

    @Override
    public Type getResultType() {
        return XingyunProtocInfo.class;
    }


    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/query-protoc-list-sign-nosign";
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
