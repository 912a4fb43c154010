/*
 * Describes a secured request to the is-have-deposit-coupon path, the same path
 * QueryPrepaidStatusTask calls, but reads the reply as a String rather than a Boolean. It runs
 * under the CREDIT host type, with both the toast hook and the dialog hook answering false.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class RequestTask extends HttpTask<String> {

    /**
     * Constructs an HttpTask with host activity provided.
     *
     * @param activity the host activity
     */
    public RequestTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT;
    }

    @Override
    public Type getResultType() {
        // No generic parameter needs keeping here, so the TypeToken yields plain String.
        return new TypeToken<String>() {
        }.getType();
    }

    @Override
    public String getHost() {
        // Resolved from getHostType above.
        return HostManager.resolveHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit-prepay/is-have-deposit-coupon";
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }

    @Override
    protected boolean isShowToast() {
        return false;
    }
}
