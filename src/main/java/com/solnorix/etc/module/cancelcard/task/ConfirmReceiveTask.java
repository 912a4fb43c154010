/*
 * Secured request to the cancel-card host's confirm-receive path that is typed as Void; apart from
 * host, path and flags, every behaviour is inherited from HttpTask.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class ConfirmReceiveTask extends HttpTask<Void> {


    public ConfirmReceiveTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // Gives the same Type as Void.class, because Void is not generic.
        return new TypeToken<Void>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/confirm-receive";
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
