/*
 * Describes the request for pending card refund writes: its endpoint path, a secured flag, and a
 * parse type that matches the task's own List<ReFundBean> result.
 */
package com.solnorix.etc.module.writeup.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.writeup.bean.ReFundBean;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 查询待圈存记录，按 preId 分页
 */
public class RefundQueryTask extends HttpTask<List<ReFundBean>> {

    public RefundQueryTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken subclass keeps the list element type at runtime, which a plain
        // class literal would lose.
        return new TypeToken<List<ReFundBean>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/refund/query-wait-writeup";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
