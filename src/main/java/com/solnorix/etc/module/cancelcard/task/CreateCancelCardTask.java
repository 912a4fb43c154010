/*
 * Sets up a secured request to the create-cancel-card path on the CANCEL_CARD host, with a
 * progress dialog while it runs. HttpTask sends it and parses the reply from these settings.
 */
package com.solnorix.etc.module.cancelcard.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.host.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.cancelcard.bean.CancelSuccessBean;

import java.lang.reflect.Type;

/**
 *
 *  创建注销申请
 */

public class CreateCancelCardTask extends HttpTask<CancelSuccessBean> {
    public CreateCancelCardTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.CANCEL_CARD;
    }

    @Override
    public Type getResultType() {
        // The reply is parsed into a CancelSuccessBean, the type that callers of this task
        // receive.
        return new TypeToken<CancelSuccessBean>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/etc-cancelcard/mobile/create-cancel-card";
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
