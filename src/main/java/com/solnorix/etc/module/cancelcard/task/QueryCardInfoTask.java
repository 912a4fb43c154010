/*
 * Sets up a secured request to the gs/query-card-info path on the CANCEL_CARD host, with a
 * progress dialog while it runs. HttpTask sends it and parses the reply from these settings.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.host.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.LongTongCardInfo;

import java.lang.reflect.Type;

/**
 * 查询卡信息
 */

public class QueryCardInfoTask extends HttpTask<LongTongCardInfo> {
    public QueryCardInfoTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // The reply is parsed into a single LongTongCardInfo object.
        return new TypeToken<LongTongCardInfo>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/gs/query-card-info";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return true;
    }
}
