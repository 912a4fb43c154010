/*
 * Asks the server, for a single order id, whether the write amount is computed on its side. The
 * caller starts the request with request(orderId) rather than execute, and reads the String result
 * through the task's inherited callbacks.
 */
package com.solnorix.etc.model;

import android.app.Activity;

import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.http.task.RequestParams;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 查询订单写卡金额是否由服务端自动计算，返回 "true" / "false"
 */
public class AutoComputeTask extends HttpTask<String> {

    public AutoComputeTask(Activity activity) {
        super(activity);
    }

    /**
     * The order id is sent as the only parameter; a null id goes into the map as it is.
     */
    public void request(String orderId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        execute(new RequestParams(params));
    }

    @Override
    public Type getResultType() {
        // A plain Class is enough here because the result type has no generic parameters.
        return String.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-auto-compute";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
