/*
 * Task for the check run before a deposit. It posts as a secured call to its /mobile path on the
 * base task's default host. The response is parsed as DepositPreCheckInfo, but the generic type is
 * Object, so receivers must cast it.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.solnorix.etc.model.entities.DepositPreCheckInfo;

import java.lang.reflect.Type;

/**
 * 充值前检查：能否充值、可用券、协议、服务费（参数 cardNo、money）
 * The first commit names no path for this call; this one follows the /mobile naming of its
 * neighbours; backend handlers answer it under this path.
 */
public class DepositPreCheckTask extends HttpTask<Object> {

    public DepositPreCheckTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        return DepositPreCheckInfo.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/deposit-pre-check";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
