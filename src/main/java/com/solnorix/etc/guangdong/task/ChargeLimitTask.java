/*
 * Issues a secured request to "/mobile/gdetc-get-limit" on the ETC host and declares ChargeLimit
 * as its result type. All request and response handling stays in the HttpTask base.
 */
package com.solnorix.etc.guangdong.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.guangdong.bean.ChargeLimit;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 广东ETC查询充值金额限额
 */
public class ChargeLimitTask extends HttpTask<ChargeLimit> {


    public ChargeLimitTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.ETC;
    }

    @Override
    public Type getResultType() {
        return new TypeToken<ChargeLimit>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/gdetc-get-limit";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        // Returns false so that the base class shows no progress dialog while this query runs.
        return false;
    }
}
