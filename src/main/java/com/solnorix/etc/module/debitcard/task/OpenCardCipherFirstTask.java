/*
 * Defines the first call of the cipher open-card exchange. It is a secured request on the
 * HOST_ETC_MOBILE host, shows a progress dialog, and returns an OpenCardStatus.
 */
package com.solnorix.etc.module.debitcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.ApiHost;
import com.solnorix.etc.http.MobileApiDef;
import com.solnorix.etc.http.task.ApiTask;
import com.solnorix.etc.vfj.bean.OpenCardStatus;

import java.lang.reflect.Type;

public class OpenCardCipherFirstTask extends ApiTask<OpenCardStatus> {

    public OpenCardCipherFirstTask(Activity activity) {
        super(activity);
    }

    @Override
    protected ApiHost.HostType getHostType() {
        return MobileApiDef.HOST_ETC_MOBILE;
    }

    @Override
    public String getHost() {
        // The host is derived from getHostType, so getHostType decides where the request is sent.
        return ApiHost.getHost(getHostType());
    }

    @Override
    protected boolean isShowProgressDialog() {
        return true;
    }

    @Override
    public String getRemoteServiceAPIUrl() {

        // Both this path and the request-cmd task's path begin with open-card-cipher-qt, and each
        // returns OpenCardStatus.
        return "/mobile/open-card-cipher-qt-first";
    }

    @Override
    public Type getResultType() {
        // The TypeToken captures OpenCardStatus as a runtime Type for the response.
        return new TypeToken<OpenCardStatus>() {
        }.getType();
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
