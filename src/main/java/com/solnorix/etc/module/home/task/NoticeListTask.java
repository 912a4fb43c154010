/*
 * Requests the current notice list from /mobile/query-mobile-curr-notice-list on the NOTICE host
 * and decodes it into a list of NoticeBean, with no progress dialog or toast.
 */
package com.solnorix.etc.module.home.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.home.bean.NoticeBean;

import java.lang.reflect.Type;
import java.util.List;

public class NoticeListTask extends HttpTask<List<NoticeBean>> {

    public NoticeListTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.NOTICE;
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken keeps List<NoticeBean> as a full generic type for decoding.
        return new TypeToken<List<NoticeBean>>(){}.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-mobile-curr-notice-list";
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    protected boolean isShowToast() {
        return false;
    }
}
