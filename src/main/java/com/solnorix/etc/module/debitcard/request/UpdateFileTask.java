/*
 * Describes a secured request to update-equipment-info under the CREDIT host type, with the reply
 * read as a String. isEnabledProxy is not overridden, so the value inherited from HttpTask
 * applies.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class UpdateFileTask extends HttpTask<String> {

    /**
     * Constructs an HttpTask with host activity provided.
     *
     * @param activity the host activity
     */
    public UpdateFileTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        // No generic parameter needs keeping here, so the TypeToken yields plain String.
        return new TypeToken<String>() {
        }.getType();
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT;
    }

    @Override
    public String getHost() {
        // The host follows getHostType above.
        return HostManager.resolveHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit/update-equipment-info";
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }


    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
