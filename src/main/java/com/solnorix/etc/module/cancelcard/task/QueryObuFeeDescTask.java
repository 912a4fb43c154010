/*
 * Fetches the card and OBU fee description from the cancel-card host as a plain String through a
 * secured call with the progress dialog flag on.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 查询卡和OBU费用说明
 */
public class QueryObuFeeDescTask extends HttpTask<String> {


    public QueryObuFeeDescTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // For String the TypeToken yields the same Type as String.class, so the result is one
        // string, not a bean.
        return new TypeToken<String>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/card-obu-fee-desc";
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
