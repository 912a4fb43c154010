/*
 * Defines a secured API call that posts to the credit update-equipment-info path on the
 * HOST_ETC_MOBILE host. It runs without a progress dialog and reads the result as a plain String.
 */
package com.solnorix.etc.module.debitcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.ApiHost;
import com.solnorix.etc.http.MobileApiDef;
import com.solnorix.etc.http.task.ApiTask;

import java.lang.reflect.Type;

public class UpdateEquipmentInfoTask extends ApiTask<String> {

    public UpdateEquipmentInfoTask(Activity activity) {
        super(activity);
    }


    @Override
    public Type getResultType() {
        // The result type is declared first here, but declaration order has no effect on the
        // overrides.
        return new TypeToken<String>() {
        }.getType();
    }

    @Override
    protected ApiHost.HostType getHostType() {
        return MobileApiDef.HOST_ETC_MOBILE;
    }

    @Override
    public String getHost() {
        return ApiHost.getHost(getHostType());
    }

    @Override
    protected boolean isShowProgressDialog() {
        // No progress dialog is shown, as with the initialization-online task.
        return false;
    }

    @Override
    public String getRemoteServiceAPIUrl() {

        return "/mobile/credit/update-equipment-info";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
