/*
 * Sets up a secured request to the query-cancel-list path on the CANCEL_CARD host, with a progress
 * dialog while it runs. HttpTask sends it and parses the reply from these settings.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.host.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.DepositCancelItem;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 查询注销列表
 */

public class QueryCancelListTask extends HttpTask<List<DepositCancelItem>> {
    public QueryCancelListTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // The TypeToken keeps the list's element type at runtime, so Gson can build
        // DepositCancelItem entries from the reply.
        return new TypeToken<List<DepositCancelItem>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/query-cancel-list";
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
