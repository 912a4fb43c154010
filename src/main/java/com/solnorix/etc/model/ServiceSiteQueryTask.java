/*
 * Queries service sites and parses the response as a List of EtcServiceSite, with no progress
 * dialog; the caller supplies the region parameter and reads the list through the task's
 * callbacks.
 */
package com.solnorix.etc.model;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.model.entities.EtcServiceSite;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 按地区编码查询 ETC 服务网点
 */
public class ServiceSiteQueryTask extends HttpTask<Object> {

    public ServiceSiteQueryTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        // A TypeToken is needed because generic erasure stops a class literal from carrying the
        // list's element type.
        return new TypeToken<List<EtcServiceSite>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-service-site";
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }
}
