/*
 * Sends a secured open-card confirmation to the default host, with Void as its result type and the
 * progress dialog flag set to true. Its counterpart OpenCardConfirmQuietTask targets the
 * credit-prefixed path and turns the dialog flag off. The host is resolved through getHostType.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 开户渠道接口
 */
public class OpenCardConfirmTask extends HttpTask<Void> {

    public OpenCardConfirmTask(Activity activity) {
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
        return new TypeToken<Void>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/open-card-confirm";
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
