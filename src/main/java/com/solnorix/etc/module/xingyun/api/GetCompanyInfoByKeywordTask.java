/*
 * Looks up companies matching a keyword on the invoice host and reads the reply as a
 * TitleThinkListBean. queryCompanyByKeyword builds the keyword and paging parameters and then
 * executes. The task runs quietly, with both toast and progress dialog turned off, while staying a
 * secured request.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;
import android.text.TextUtils;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.xingyun.beans.TitleThinkListBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GetCompanyInfoByKeywordTask extends HttpTask<TitleThinkListBean> {
    public GetCompanyInfoByKeywordTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.INVOICE;
    }

    @Override
    public Type getResultType() {
        return TitleThinkListBean.class;
    }


    public void queryCompanyByKeyword(String keyword) {
        // A null or empty keyword makes the method return at once, so no request is sent at all.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("keyWord", keyword);
        // Only the first page is asked for, at three entries per page, so at most three matches
        // are requested for each keyword.
        params.put("pageSize", 3);
        params.put("pageNo", 1);
        execute(new RequestParams(params));
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/invoice/get-company-info-by-keyword";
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
