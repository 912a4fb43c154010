/*
 * Sets up a secured request to the query-send-express-info-from-credit path on the CANCEL_CARD
 * host, with a progress dialog while it runs. HttpTask sends it and parses the reply from these
 * settings.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.host.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.ReceiveInfoBean;

import java.lang.reflect.Type;

/**
 * 查询用户地址信息
 */

public class QueryReceiveInfoTask extends HttpTask<ReceiveInfoBean> {

    public QueryReceiveInfoTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // The reply is parsed into a ReceiveInfoBean.
        return new TypeToken<ReceiveInfoBean>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/change-obu/query-send-express-info-from-credit";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
    protected boolean isShowProgressDialog() {
        return true;
    }
}
