/*
 * Configures a secured, non-proxied HttpTask on the CREDIT host type whose reply is kept as a
 * String. It answers false to both the progress-dialog hook and the toast hook, matching
 * QueryProductUpdateGuidanceStatusTask.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class UpdateProductUpdateGuidanceStatusTask extends HttpTask<String> {

    public UpdateProductUpdateGuidanceStatusTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT_HOST;
    }

    @Override
    public Type getResultType() {
        // Only a String is expected back, unlike the query counterpart, which parses
        // GuidanceStatus.
        return new TypeToken<String>() {
        }.getType();
    }

    @Override
    public String getHost() {
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit/product/update-product-update-guidance-status";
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
        // Answers false together with isShowProgressDialog, the same pair of answers as the
        // matching query task.
        return false;
    }
}
