/*
 * Defines a secured request to the member host's basic-info endpoint, with the response typed as
 * VipInfoBean and no progress dialog or toast.
 */
package com.solnorix.etc.module.vip;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class VipInfoTask extends HttpTask<VipInfoBean> {

    public VipInfoTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        return VipInfoBean.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/member/query-basic-info";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    /**
     * VipManager builds this task with a null Activity, so both UI flags stay off.
     */
    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    protected boolean isShowToast() {
        return false;
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.MEMBER;
    }
}
