/*
 * Defines a secured API call for the open-card-cipher-qt-request-cmd path on the HOST_ETC_MOBILE
 * host. It shows a progress dialog and parses the reply into OpenCardStatus, the same result type
 * as the cipher first task.
 */
package com.solnorix.etc.module.debitcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.ApiHost;
import com.solnorix.etc.http.MobileApiDef;
import com.solnorix.etc.http.task.ApiTask;
import com.solnorix.etc.vfj.bean.OpenCardStatus;

import java.lang.reflect.Type;

public class OpenCardCipherRequestCmdTask extends ApiTask<OpenCardStatus> {

    public OpenCardCipherRequestCmdTask(Activity activity) {
        super(activity);
    }

    @Override
    protected ApiHost.HostType getHostType() {
        return MobileApiDef.HOST_ETC_MOBILE;
    }

    @Override
    public String getHost() {
        // The host is resolved from getHostType, so the two methods have to stay consistent.
        return ApiHost.getHost(getHostType());
    }

    @Override
    protected boolean isShowProgressDialog() {
        return true;
    }

    @Override
    public String getRemoteServiceAPIUrl() {

        return "/mobile/open-card-cipher-qt-request-cmd";
    }

    @Override
    public Type getResultType() {
        // The TypeToken subclass keeps OpenCardStatus available as a reflective Type for the
        // parsing step.
        return new TypeToken<OpenCardStatus>() {
        }.getType();
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
