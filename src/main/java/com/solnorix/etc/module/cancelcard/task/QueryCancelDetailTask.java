/*
 * Secured request to the cancel-card host's query-cancel-detail path, parsed into a single
 * CancelDetailInfo, with isShowProgressDialog returning true; host, path, type and flags are the
 * only things it changes from HttpTask.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.CancelDetailInfo;

import java.lang.reflect.Type;

/**
 * 销户详情接口
 */
public class QueryCancelDetailTask extends HttpTask<CancelDetailInfo> {


    /**
     * The Activity is only passed on to the HttpTask constructor.
     */
    public QueryCancelDetailTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        return new TypeToken<CancelDetailInfo>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/query-cancel-detail";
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
