/*
 * Sets up a secured request to the proxy-check path on the CANCEL_CARD host, with a progress
 * dialog while it runs. HttpTask sends it from these settings.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.solnorix.etc.http.host.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 校验是否为代理人
 */

public class ProxyCheckTask extends HttpTask<Void> {
    public ProxyCheckTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // Void.class means the task carries no result data for its caller.
        return Void.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/proxy-check";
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
