/*
 * Describes the request that reports a successful card write: its endpoint path, a secured flag,
 * and a result type that reads the reply as a list of ReFundBean.
 */
package com.solnorix.etc.module.writeup.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.writeup.bean.ReFundBean;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 圈存成功上报，返回剩余的待圈存记录
 */
public class RefundSuccessTask extends HttpTask<Object> {

    public RefundSuccessTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        // Uses the same parse type as the failure report, so both replies are read as lists of
        // ReFundBean.
        return new TypeToken<List<ReFundBean>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/refund/writeup-success";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
