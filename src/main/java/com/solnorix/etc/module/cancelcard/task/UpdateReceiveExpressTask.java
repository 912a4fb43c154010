/*
 * Sets up a secured request to the update-receive-express path on the CANCEL_CARD host, with a
 * progress dialog while it runs. HttpTask sends it from these settings.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.host.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 更新用户提供的地址
 */

public class UpdateReceiveExpressTask extends HttpTask<Void> {
    public UpdateReceiveExpressTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // A Void result type means the task carries no result data for its caller.
        return new TypeToken<Void>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/change-obu/update-receive-express";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    protected boolean isShowProgressDialog() {
        return true;
    }
}
