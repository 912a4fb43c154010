/*
 * Configures a secured, non-proxied HttpTask on the CREDIT host type that parses its reply into
 * GuidanceStatus. It answers false to both the progress-dialog hook and the toast hook, as
 * UpdateProductUpdateGuidanceStatusTask does.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.GuidanceStatus;

import java.lang.reflect.Type;

public class QueryProductUpdateGuidanceStatusTask extends HttpTask<GuidanceStatus> {

    public QueryProductUpdateGuidanceStatusTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT_HOST;
    }

    @Override
    public Type getResultType() {
        // The TypeToken subclass gives Gson GuidanceStatus as the target type.
        return new TypeToken<GuidanceStatus>() {
        }.getType();
    }

    @Override
    public String getHost() {
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit/product/query-product-update-guidance-status";
    }

    @Override
    public boolean isEnabledProxy() {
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

    @Override
    protected boolean isShowToast() {
        // Answers false together with isShowProgressDialog; most tasks here override neither hook.
        return false;
    }
}
