/*
 * Sends a secured card-OBU bind notification to the default host and declares Void as its result
 * type, so no response bean is built for the caller. Each override returns a fixed value that the
 * HttpTask base class reads, and getHost derives its host by passing getHostType to HostManager.
 * The progress dialog flag is set to true.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class CardObuBindNotifyTask extends HttpTask<Void> {
    public CardObuBindNotifyTask(Activity activity) {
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
        return new TypeToken<Void>() {}.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/card-obu-bind-notify";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return true;
    }
}
