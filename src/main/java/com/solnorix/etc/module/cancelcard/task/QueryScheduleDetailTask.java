/*
 * Sets up a secured request to the query-schedule-detail path on the CANCEL_CARD host, with a
 * progress dialog while it runs. HttpTask sends it and parses the reply from these settings.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.host.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.StatusBean;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取销卡进度详情。
 */

public class QueryScheduleDetailTask extends HttpTask<List<StatusBean>> {
    public QueryScheduleDetailTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // The TypeToken keeps the list's element type at runtime, so Gson can build StatusBean
        // entries from the reply.
        return new TypeToken<List<StatusBean>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/query-schedule-detail";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
    protected boolean isShowProgressDialog() {
        return true;
    }
}
