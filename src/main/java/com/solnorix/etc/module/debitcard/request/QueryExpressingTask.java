/*
 * Describes a secured request for the expressingObu statistics under the CREDIT host type, with
 * the reply read as ExpressingBean. It answers false to both the toast hook and the progress
 * dialog hook.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.ExpressingBean;

import java.lang.reflect.Type;

/**
 * 在途OBU统计信息查询
 */

public class QueryExpressingTask extends HttpTask<ExpressingBean> {
    /**
     * Constructs an HttpTask with host activity provided.
     *
     * @param activity the host activity
     */
    public QueryExpressingTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT;
    }

    @Override
    public Type getResultType() {
        // The TypeToken subclass keeps ExpressingBean as the runtime reply type.
        return new TypeToken<ExpressingBean>() {
        }.getType();
    }

    @Override
    public String getHost() {
        // The host follows getHostType above.
        return HostManager.resolveHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/obu-apply/customer-expressingObu-statisticsInfo";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }

    /**
     * Answered false alongside the dialog hook below, unlike most tasks here, which override only
     * the dialog hook.
     */
    @Override
    protected boolean isShowToast() {
        return false;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }
}
