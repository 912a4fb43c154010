/*
 * Configures an HttpTask for the can-open-amount query on the ETC_INVOICE host; the result is
 * typed as a raw String, so any parsing falls to the caller.
 */
package com.solnorix.etc.module.xingyun.api;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class CanOpenAmountTask extends HttpTask<String> {
    public CanOpenAmountTask(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean isShowProgressDialog() {
        return true;
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.ETC_INVOICE;
    }

    @Override
    public Type getResultType() {
        // String.class must agree with the HttpTask<String> type argument, leaving the reply's
        // structure undecoded.
        return String.class;
    }


    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-invoice/mobile/card/get-can-open-amount";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
