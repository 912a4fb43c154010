/*
 * Describes a secured request for new user guide data. It uses the GUIDE host type, taken straight
 * from HostManager.HostType rather than HostConstants, and reads the reply as NewUserGuideBean.
 * Both the progress dialog hook and the toast hook answer false.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.NewUserGuideBean;

import java.lang.reflect.Type;

/**
 * 新手引导查询
 */
public class QueryNewUserGuideTask extends HttpTask<NewUserGuideBean> {
    /**
     * Constructs an HttpTask with host activity provided.
     *
     * @param activity the host activity
     */
    public QueryNewUserGuideTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.GUIDE;
    }

    @Override
    public Type getResultType() {
        // The TypeToken subclass keeps NewUserGuideBean as the runtime reply type.
        return new TypeToken<NewUserGuideBean>() {
        }.getType();
    }

    @Override
    public String getHost() {
        // Resolved from the GUIDE type returned above.
        return HostManager.resolveHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/new-user-guide";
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
        return false;
    }

    @Override
    protected boolean isShowToast() {
        return false;
    }
}
