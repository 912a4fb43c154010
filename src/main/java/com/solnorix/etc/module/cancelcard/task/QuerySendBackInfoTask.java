/*
 * Sets up a secured request to the query-return-express-info path on the CANCEL_CARD host, with a
 * progress dialog while it runs. HttpTask sends it and parses the reply from these settings.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.host.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.SendBackInfoBean;

import java.lang.reflect.Type;

/**
 * 查询用户寄回的信息
 */

public class QuerySendBackInfoTask  extends HttpTask<SendBackInfoBean> {
    public QuerySendBackInfoTask(Activity activity) {
        super(activity);
    }


    @Override
    protected HostType getHostType() {
        return HostType.CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // The reply is parsed into a SendBackInfoBean.
        return new TypeToken<SendBackInfoBean>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/change-obu/query-return-express-info";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
    protected boolean isShowProgressDialog() {
        return true;
    }
}
