/*
 * Queries the default card type at /mobile/query-default-card-type on the direct host and decodes
 * the reply into a DefaultCardTypeBean. The request is marked secured and runs without the proxy,
 * a progress dialog or a toast.
 */
package com.solnorix.etc.module.home.task;

import android.app.Activity;

import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.home.bean.DefaultCardTypeBean;

import java.lang.reflect.Type;

public class DefaultCardTypeTask extends HttpTask<DefaultCardTypeBean> {

    public DefaultCardTypeTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostConstants.DIRECT_HOST;
    }

    @Override
    public Type getResultType() {
        return DefaultCardTypeBean.class;
    }

    @Override
    public String getHost() {
        // The URL is resolved from getHostType, so changing that method also changes where the
        // request goes.
        return HostManager.getHostUrl(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-default-card-type";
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
