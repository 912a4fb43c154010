/*
 * Task for the details of one deposit order. It posts as a secured call to its /mobile path on the
 * base task's default host. The reply parses into OrderDetail, the same type the callbacks
 * receive.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.solnorix.etc.model.entities.OrderDetail;

import java.lang.reflect.Type;

/**
 * 充值订单详情（参数 orderNo）
 * The first commit names no path for this call; this one follows the /mobile naming of its
 * neighbours; backend handlers answer it under this path.
 */
public class OrderDetailTask extends HttpTask<OrderDetail> {

    public OrderDetailTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        return OrderDetail.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-order-detail";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
