/*
 * Loads the list of cancellation reasons from the cancel-card host as CommonReason items through a
 * secured call, with the progress dialog flag set.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.CommonReason;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 销户原因查询
 */
public class QueryCancelReasonTask extends HttpTask<List<CommonReason>> {

    public QueryCancelReasonTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // The full generic type List<CommonReason> must reach Gson through TypeToken so each
        // element is built as a CommonReason rather than a map.
        return new TypeToken<List<CommonReason>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/cancel-reason";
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
