/*
 * Defines the request for the data-authorization status: it calls a fixed path on the ETC host and
 * decodes the body into AuthBean. Both the progress dialog and the toast are turned off, so the
 * request runs silently and shows nothing unless the caller's overrides react.
 */
package com.solnorix.etc.module.home.task;

import android.app.Activity;

import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.home.bean.AuthBean;

import java.lang.reflect.Type;

/**
 * 查询用户的数据授权状态（是否已授权、授权弹窗是否已弹过）
 */
public class AuthStatusTask extends HttpTask<AuthBean> {

    public AuthStatusTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.ETC;
    }

    @Override
    public Type getResultType() {
        return AuthBean.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-data-auth-status";
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    protected boolean isShowToast() {
        return false;
    }
}
