package com.solnorix.etc.http.task;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.model.entities.ReOpenInfo;

import java.lang.reflect.Type;

/**
 * 按 key 查询注销后重新开卡的活动规则（参数 {"key": ...}），返回 ReOpenInfo
 */
public class ReOpenInfoTask extends HttpTask<ReOpenInfo> {

    public ReOpenInfoTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.PARAM_CONFIG;
    }

    @Override
    public Type getResultType() {
        return ReOpenInfo.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-param-config";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
