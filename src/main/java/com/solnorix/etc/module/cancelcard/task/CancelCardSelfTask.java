/*
 * Sets up a secured request to the cancel-card-self path on the CANCEL_CARD host, with a progress
 * dialog shown while it runs. HttpTask does the sending and parsing, and this class only supplies
 * these settings.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.host.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 自助销卡
 */

public class CancelCardSelfTask extends HttpTask<Boolean> {
    public CancelCardSelfTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // The response body is read as a Boolean.
        return new TypeToken<Boolean>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/cancel-card-self";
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
