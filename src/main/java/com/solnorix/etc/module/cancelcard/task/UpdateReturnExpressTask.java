/*
 * Sets up a secured request to the update-return-express path on the CANCEL_CARD host, with a
 * progress dialog while it runs. HttpTask sends it and parses the reply from these settings.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.host.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 *
 *  更新寄回快递信息
 */
public class UpdateReturnExpressTask extends HttpTask<String> {


    public UpdateReturnExpressTask(Activity activity) {
        super(activity);
    }

    protected HostType getHostType() {
        return HostType.CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // The reply is read as a plain String.
        return new TypeToken<String>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/change-obu/update-return-express";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    protected boolean isShowProgressDialog() {
        return true;
    }
}
