/*
 * Queries the details of one company by name on the invoice host and reads the reply as a
 * TitleThinkDetailInfoExtraBean. queryCompanyInfo sends only the company name. The task runs
 * quietly, with toast and progress dialog both turned off, while staying a secured request.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;
import android.text.TextUtils;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.xingyun.beans.TitleThinkDetailInfoExtraBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 查询公司信息
 */
public class QueryCompanyInfoTask extends HttpTask<TitleThinkDetailInfoExtraBean> {
    public QueryCompanyInfoTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.INVOICE;
    }

    @Override
    public Type getResultType() {
        return TitleThinkDetailInfoExtraBean.class;
    }


    public void queryCompanyInfo(String companyName) {
        // A null or empty name makes the method return at once, so no request is sent at all.
        if (TextUtils.isEmpty(companyName)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The name is sent exactly as given, with no trimming, so leading or trailing spaces reach
        // the server.
        params.put("companyName", companyName);
        execute(new RequestParams(params));
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/query-company-info";
    }


    @Override
    protected boolean isShowToast() {
        return false;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }
}
