/*
 * Loads the proto list from the cancel-card host as CancelProtoItem objects through a secured
 * call, with the progress dialog flag set.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.CancelProtoItem;

import java.lang.reflect.Type;
import java.util.List;

public class QueryProtoListTask extends HttpTask<List<CancelProtoItem>> {

    public QueryProtoListTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // TypeToken carries the List<CancelProtoItem> generic type to Gson so the elements become
        // CancelProtoItem instances instead of untyped maps.
        return new TypeToken<List<CancelProtoItem>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/query-proto-list";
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
