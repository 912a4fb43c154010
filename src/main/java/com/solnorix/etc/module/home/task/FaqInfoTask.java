/*
 * Fetches FAQ data from the same parameter-config host and path as ParamConfigTask, but decodes it
 * into a FAQInfoBean instead of a raw string. It needs no session, is marked secured and shows no
 * dialog or toast.
 */
package com.solnorix.etc.module.home.task;

import android.app.Activity;

import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.home.bean.FAQInfoBean;

import java.lang.reflect.Type;

public class FaqInfoTask extends HttpTask<FAQInfoBean> {

    public FaqInfoTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.PARAM_CONFIG;
    }

    @Override
    public Type getResultType() {
        return FAQInfoBean.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-param-config";
    }

    @Override
    public boolean isNoSessionApi(String action) {
        // The action argument is ignored, so every action counts as no-session.
        return true;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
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
