/*
 * Task for the check run before an order. Its path and secured flag feed the base task's request,
 * and the response is parsed as CheckOrder. The declared data type stays Object, so code receiving
 * T must cast it to CheckOrder to use its fields.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.solnorix.etc.model.entities.CheckOrder;

import java.lang.reflect.Type;

/**
 * 下单前校验卡上未完成的订单（参数 cardNo、amount）
 * The first commit names no path for this call; this one follows the /mobile naming of its
 * neighbours; backend handlers answer it under this path.
 */
public class CheckOrderTask extends HttpTask<Object> {

    public CheckOrderTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        return CheckOrder.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/check-order";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
