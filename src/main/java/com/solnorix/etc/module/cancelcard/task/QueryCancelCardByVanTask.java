/*
 * Secured query on the cancel-card host that returns a list of CancelCardInfo records, with
 * isEnabledProxy returning false and the progress dialog and toast hooks left at HttpTask's
 * values.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.CancelCardInfo;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 查询销户信息接口
 */
public class QueryCancelCardByVanTask extends HttpTask<List<CancelCardInfo>> {

    public QueryCancelCardByVanTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // A TypeToken is needed here: List<CancelCardInfo>.class cannot be written, and List.class
        // alone would let Gson fill the list with generic maps instead of CancelCardInfo objects.
        return new TypeToken<List<CancelCardInfo>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/get-cancel-card-by-van";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }
}
