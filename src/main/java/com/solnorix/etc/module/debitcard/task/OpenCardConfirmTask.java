/*
 * Defines a secured API call for the open-card-confirm path on the HOST_ETC_MOBILE host, shown
 * with a progress dialog. Its result type is Void, so no response value is kept.
 */
package com.solnorix.etc.module.debitcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.ApiHost;
import com.solnorix.etc.http.MobileApiDef;
import com.solnorix.etc.http.task.ApiTask;

import java.lang.reflect.Type;

public class OpenCardConfirmTask extends ApiTask<Void> {

    public OpenCardConfirmTask(Activity activity) {
        super(activity);
    }

    @Override
    protected ApiHost.HostType getHostType() {
        return MobileApiDef.HOST_ETC_MOBILE;
    }

    @Override
    public String getHost() {
        // The host follows getHostType, so that method alone picks the target host.
        return ApiHost.getHost(getHostType());
    }

    @Override
    protected boolean isShowProgressDialog() {
        return true;
    }

    @Override
    public String getRemoteServiceAPIUrl() {

        return "/mobile/open-card-confirm";
    }

    @Override
    public Type getResultType() {
        // Void as the result type means only success or failure matters to callers, since no body
        // value is carried.
        return new TypeToken<Void>() {
        }.getType();
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
