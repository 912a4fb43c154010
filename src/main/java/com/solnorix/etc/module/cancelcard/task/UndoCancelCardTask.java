/*
 * Secured request to the cancel-card host's undo-cancel-card path, with the reply parsed as a
 * String and the progress dialog flag on.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 恢复开户接口
 */
public class UndoCancelCardTask extends HttpTask<String> {


    public UndoCancelCardTask(Activity activity) {
        // The Activity is forwarded unchanged to HttpTask.
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // TypeToken of a non-generic type; equivalent to String.class.
        return new TypeToken<String>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/undo-cancel-card";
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
