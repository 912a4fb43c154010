/*
 * Configures one secured HttpTask call on the CREDIT host type, with proxy off, whose reply is
 * parsed into a CcbNoInterviewBean. It answers false to both the progress-dialog hook and the
 * toast hook.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.CcbNoInterviewBean;

import java.lang.reflect.Type;

public class CcbCardQueryStatusTask extends HttpTask<CcbNoInterviewBean> {

    public CcbCardQueryStatusTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT_HOST;
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken subclass keeps the full type at runtime, so Gson can build a
        // CcbNoInterviewBean from the reply.
        return new TypeToken<CcbNoInterviewBean>() {
        }.getType();
    }

    @Override
    public String getHost() {
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/ccb-card-query-status";
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        // Only three tasks in this package answer false to both UI hooks; most leave them to
        // HttpTask.
        return false;
    }

    @Override
    protected boolean isShowToast() {
        return false;
    }
}
