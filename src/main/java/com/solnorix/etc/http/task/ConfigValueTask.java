/*
 * Base for config lookups. Every subclass goes to the PARAM_CONFIG host and the query-param-config
 * path. A subclass overrides only getResultType to parse the value into its own type, and the
 * default result is a String.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.solnorix.etc.http.HostManager;

import java.lang.reflect.Type;

/**
 * 按 key 查询服务端配置值（参数 {"key": ...}），返回字符串
 */
public class ConfigValueTask<T> extends HttpTask<T> {

    public ConfigValueTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.PARAM_CONFIG;
    }

    @Override
    protected String getRemoteServiceAPIUrl() {
        return "/mobile/query-param-config";
    }

    @Override
    public Type getResultType() {
        return String.class;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
