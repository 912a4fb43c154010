/*
 * Configures a secured request to the invoice host's sign-protoc-list-sign-nosign endpoint, with
 * Void as the declared result type. No parameters are built here, so the caller supplies them
 * through the inherited execute, and a progress dialog is shown.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class SignProtocListTask extends HttpTask<Void> {
    public SignProtocListTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.INVOICE;
    }

    @Override
    public Type getResultType() {
        return Void.class;
    }


    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/sign-protoc-list-sign-nosign";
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
