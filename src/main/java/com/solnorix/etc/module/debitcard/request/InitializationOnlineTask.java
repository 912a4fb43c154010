/*
 * Calls the online initialization path on the default host and takes the reply as a plain String
 * instead of a bean. The action is secured. Unlike most tasks in this package, it returns false
 * for the progress dialog flag, so this call does not request that dialog.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class InitializationOnlineTask extends HttpTask<String> {
    public InitializationOnlineTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.HOST_TYPE_DEFAULT;
    }

    @Override
    public String getHost() {
        return HostManager.getHost(getHostType());
    }

    @Override
    public Type getResultType() {
        return new TypeToken<String>() {}.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit/initialization-online";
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
