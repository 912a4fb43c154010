/*
 * Issues a secured request to "/mobile/gdetc-get-bill" on the ETC host with no progress dialog,
 * and declares ChargeBill as the result type. The caller supplies the Activity and runs the task
 * through the inherited HttpTask flow.
 */
package com.solnorix.etc.guangdong.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.guangdong.bean.ChargeBill;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 广东ETC查询充值账单
 */
public class ChargeBillTask extends HttpTask<ChargeBill> {


    public ChargeBillTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.ETC;
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken keeps the full generic type at runtime.
        return new TypeToken<ChargeBill>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/gdetc-get-bill";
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
