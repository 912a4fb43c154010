/*
 * Requests /mobile/get-home-six-button-info and decodes the reply into a RechargeBean; it is
 * marked secured and shows no dialog or toast. It doesn't override getHostType, so the host comes
 * from HttpTask's default.
 */
package com.solnorix.etc.module.home.task;

import android.app.Activity;

import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.home.bean.RechargeBean;

import java.lang.reflect.Type;

public class SixButtonInfoTask extends HttpTask<RechargeBean> {

    public SixButtonInfoTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        return RechargeBean.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/get-home-six-button-info";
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
