/*
 * Sends a secured open-card confirmation under the credit path on the default host, with Void as
 * its result type. It differs from OpenCardConfirmTask in two ways: its path carries the extra
 * credit segment, and it returns false for the progress dialog flag, so the call runs without
 * requesting that dialog.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class OpenCardConfirmQuietTask extends HttpTask<Void> {
    public OpenCardConfirmQuietTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.HOST_TYPE_DEFAULT;
    }

    @Override
    public Type getResultType() {
        return new TypeToken<Void>() {}.getType();
    }

    @Override
    public String getHost() {
        return HostManager.getHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit/open-card-confirm";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }
}
