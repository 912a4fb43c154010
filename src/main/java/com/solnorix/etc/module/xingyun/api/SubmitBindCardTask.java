/*
 * Submits a card binding to the invoice host's submit-bind-card endpoint and reads the reply as a
 * BindCardBean. No parameters are built here, so the caller passes them through the inherited
 * execute. The request is secured and shows a progress dialog while it runs.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.xingyun.beans.BindCardBean;

import java.lang.reflect.Type;

/**
 * 提交绑卡
 */
public class SubmitBindCardTask extends HttpTask<BindCardBean> {
    public SubmitBindCardTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.INVOICE;
    }

    @Override
    public Type getResultType() {
        return BindCardBean.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/card/submit-bind-card";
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
