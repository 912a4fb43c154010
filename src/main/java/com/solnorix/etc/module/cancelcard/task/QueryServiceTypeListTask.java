/*
 * Sets up a secured request to the query-service-type-list path on the CANCEL_CARD host, with a
 * progress dialog while it runs. HttpTask sends it and parses the reply from these settings.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.host.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.CancelTypeItem;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取注销类型
 */

public class QueryServiceTypeListTask extends HttpTask<List<CancelTypeItem>> {
    public QueryServiceTypeListTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // The TypeToken keeps the list's element type at runtime, so Gson can build CancelTypeItem
        // entries from the reply.
        return new TypeToken<List<CancelTypeItem>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/query-service-type-list";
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
