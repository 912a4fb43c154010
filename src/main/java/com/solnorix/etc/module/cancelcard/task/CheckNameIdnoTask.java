/*
 * Sets up a secured request to the check-name-idno path on the CANCEL_CARD host, with a progress
 * dialog while it runs. HttpTask sends it and parses the reply from the settings given here.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.host.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 校验姓名与身份证号
 */

public class CheckNameIdnoTask extends HttpTask<String> {

    public CheckNameIdnoTask(Activity activity) {
        super(activity);
    }

    @Override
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
        return "/etc-cancelcard/mobile/check-name-idno";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    protected boolean isShowProgressDialog() {
        return true;
    }
}
