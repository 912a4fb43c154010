/*
 * Defines one secured API call for ApiTask. It targets the card-obu-bind path on the host for
 * MobileApiDef.HOST_ETC_MOBILE, shows a progress dialog, and parses the response into
 * OpenCardStatus.
 */
package com.solnorix.etc.module.debitcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.ApiHost;
import com.solnorix.etc.http.MobileApiDef;
import com.solnorix.etc.http.task.ApiTask;
import com.solnorix.etc.vfj.bean.OpenCardStatus;

import java.lang.reflect.Type;

public class CardObuBindTask extends ApiTask<OpenCardStatus> {

    public CardObuBindTask(Activity activity) {
        super(activity);
    }

    @Override
    protected ApiHost.HostType getHostType() {
        return MobileApiDef.HOST_ETC_MOBILE;
    }

    @Override
    public String getHost() {
        // The host is resolved from getHostType, so changing getHostType alone moves the request
        // to another host.
        return ApiHost.getHost(getHostType());
    }

    @Override
    protected boolean isShowProgressDialog() {
        return true;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/card-obu-bind";
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken subclass keeps the generic OpenCardStatus type available at
        // runtime as a reflective Type.
        return new TypeToken<OpenCardStatus>() {
        }.getType();
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
