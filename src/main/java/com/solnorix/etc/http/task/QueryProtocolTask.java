/*
 * Task for the agreements a deposit needs signed. It posts as a secured call to its /mobile path
 * on the default host. The reply parses into ProtocolInfo, but the generic type is Object, so
 * receivers must cast it.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.solnorix.etc.model.entities.ProtocolInfo;

import java.lang.reflect.Type;

/**
 * 充值需签署的协议（参数 cardNo）
 * The first commit names no path for this call; this one follows the /mobile naming of its
 * neighbours; backend handlers answer it under this path.
 */
public class QueryProtocolTask extends HttpTask<Object> {

    public QueryProtocolTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        return ProtocolInfo.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-protocol";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
