/*
 * Describes a secured request to the black adjust check path under the CREDIT host type. The reply
 * is read as PrepaidBlackAdjust, the same type QueryAdjustRefreshTask gets from adjust/save.
 */
package com.solnorix.etc.module.debitcard.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.debitcard.bean.PrepaidBlackAdjust;

import java.lang.reflect.Type;

/**
 * Desc: 检查是否可以调整
 */
public class QueryBlackAdjustTask extends HttpTask<PrepaidBlackAdjust> {


    /**
     * Constructs an HttpTask with host activity provided.
     *
     * @param activity the host activity
     */
    public QueryBlackAdjustTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.CREDIT;
    }

    @Override
    public Type getResultType() {
        // The TypeToken subclass keeps PrepaidBlackAdjust as the runtime reply type.
        return new TypeToken<PrepaidBlackAdjust>() {
        }.getType();
    }

    @Override
    public String getHost() {
        // Derived from getHostType, so changing the host type moves this request too.
        return HostManager.resolveHost(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/credit/account/black/adjust/check";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }
}
