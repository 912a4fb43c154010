/*
 * Defines a secured API call to the credit initialization-online path on the HOST_ETC_MOBILE host.
 * It runs without a progress dialog, and its result is taken as a plain String.
 */
package com.solnorix.etc.module.debitcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.ApiHost;
import com.solnorix.etc.http.MobileApiDef;
import com.solnorix.etc.http.task.ApiTask;

import java.lang.reflect.Type;

public class InitializationOnlineTask extends ApiTask<String> {

    public InitializationOnlineTask(Activity activity) {
        super(activity);
    }

    @Override
    protected ApiHost.HostType getHostType() {
        return MobileApiDef.HOST_ETC_MOBILE;
    }

    @Override
    public String getHost() {
        // The host comes from getHostType, so both must be changed together if the host changes.
        return ApiHost.getHost(getHostType());
    }

    @Override
    protected boolean isShowProgressDialog() {
        // Unlike the open-card tasks in this package, no progress dialog is shown for this
        // request.
        return false;
    }

    @Override
    public String getRemoteServiceAPIUrl() {

        return "/mobile/credit/initialization-online";
    }

    @Override
    public Type getResultType() {
        // A String result type means the response is read as text, with no structured bean.
        return new TypeToken<String>() {
        }.getType();
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
