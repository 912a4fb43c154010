/*
 * Loads configuration from /mobile/kefu/query-config on the KEFU host into a KefuInfoBean; the
 * request is marked secured, skips the proxy and shows no progress dialog or toast.
 */
package com.solnorix.etc.module.home.task;

import android.app.Activity;

import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.home.bean.KefuInfoBean;

import java.lang.reflect.Type;

public class KefuInfoTask extends HttpTask<KefuInfoBean> {


    public KefuInfoTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.KEFU;
    }

    @Override
    public Type getResultType() {
        // A plain class is enough as the result type because KefuInfoBean is not generic.
        return KefuInfoBean.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/kefu/query-config";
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
