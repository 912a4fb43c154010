/*
 * Fetches the user protection description from /mobile/query-user-protection-desc on the KEFU host
 * into a UserGuaranteeBean, with no progress dialog or toast. Unlike KefuInfoTask, it keeps the
 * inherited proxy and security settings.
 */
package com.solnorix.etc.module.home.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.home.bean.UserGuaranteeBean;

import java.lang.reflect.Type;

public class UserGuaranteeTask extends HttpTask<UserGuaranteeBean> {

    public UserGuaranteeTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.KEFU;
    }

    @Override
    public Type getResultType() {
        // For a non-generic class this TypeToken gives the same Type as UserGuaranteeBean.class.
        return new TypeToken<UserGuaranteeBean>(){}.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-user-protection-desc";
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
