/*
 * Describes a secured request to the check-carplate-number path under the VEHICLE host type.
 * getHost is inherited from HttpTask rather than resolved here.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class CarplateCheckTask extends HttpTask<Void> {

    /**
     * Constructs an HttpTask with host activity provided.
     *
     * @param activity the host activity
     */
    public CarplateCheckTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.VEHICLE;
    }

    @Override
    public Type getResultType() {
        // Typed Void, so callers get no body value from the reply.
        return new TypeToken<Void>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/check-carplate-number";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
