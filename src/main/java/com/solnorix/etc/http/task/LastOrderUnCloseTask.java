/*
 * Task that checks for an unfinished previous order before the card is written. It posts as a
 * secured call to its /mobile path on the base task's default host. The reply parses straight into
 * LastOrderUnCloseInfo, the same type the callbacks receive.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.solnorix.etc.model.entities.LastOrderUnCloseInfo;

import java.lang.reflect.Type;

/**
 * 写卡前查询未完成的上一笔订单（参数 orderNo）
 * The first commit names no path for this call; this one follows the /mobile naming of its
 * neighbours; backend handlers answer it under this path.
 */
public class LastOrderUnCloseTask extends HttpTask<LastOrderUnCloseInfo> {

    public LastOrderUnCloseTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        return LastOrderUnCloseInfo.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-last-order-unclose";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
