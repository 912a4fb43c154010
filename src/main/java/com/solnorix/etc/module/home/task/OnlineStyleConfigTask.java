/*
 * Fetches a style configuration from /onlineCustomerService/getStyleConfig on the
 * ONLINE_CUSTOMER_SERVICE host into an OnlineStyleConfigBean, with no progress dialog or toast.
 */
package com.solnorix.etc.module.home.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.home.bean.OnlineStyleConfigBean;

import java.lang.reflect.Type;

/**
 * Desc: 在线客服样式配置
 */

public class OnlineStyleConfigTask extends HttpTask<OnlineStyleConfigBean> {

    public OnlineStyleConfigTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.ONLINE_CUSTOMER_SERVICE;
    }

    @Override
    public Type getResultType() {
        // For a non-generic class this TypeToken gives the same Type as
        // OnlineStyleConfigBean.class.
        return new TypeToken<OnlineStyleConfigBean>() {}.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/onlineCustomerService/getStyleConfig";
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
