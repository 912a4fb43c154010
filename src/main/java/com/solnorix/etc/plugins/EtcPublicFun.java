/*
 * Keeps the host's session, server environment and location in one eagerly created singleton, and
 * owns the plug-in's single loading dialog. The host sets values through the setters, and the
 * getters return whatever was last set. Session and location are null until set, and the
 * environment starts as PRO. The three host values are volatile, so a set on one thread is seen by
 * reads on other threads.
 */
package com.solnorix.etc.plugins;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solnorix.phantom.plugin.etc.R;

/**
 * 宿主交给插件的公共信息：登录会话、服务器环境、当前位置；宿主启动插件时设置
 */
public final class EtcPublicFun {

    /**
     * 服务器环境
     */
    public enum ServerEnv {
        PRO, TEST, DEV
    }

    private static final EtcPublicFun INSTANCE = new EtcPublicFun();

    private volatile Session session;
    private volatile ServerEnv serverEnv = ServerEnv.PRO;
    private volatile LocationInfo location;
    private Dialog dialog;

    private EtcPublicFun() {
    }

    public static EtcPublicFun getInstance() {
        return INSTANCE;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setServerEnv(ServerEnv serverEnv) {
        this.serverEnv = serverEnv;
    }

    public void setLocation(LocationInfo location) {
        this.location = location;
    }

    public boolean hasSession() {
        return session != null;
    }

    /**
     * Null when the host has not logged in.
     */
    public Session getSession() {
        return session;
    }

    /**
     * The host hands over its current session; there is no cached copy to refresh.
     */
    public Session getSession(boolean refresh) {
        return session;
    }

    public ServerEnv getServerEnv() {
        return serverEnv;
    }

    /**
     * "QA", "DEV" or "PRO", the names selectUrl matches.
     */
    public String getServerEnvStr() {
        // TEST maps to "QA", DEV to "DEV", and PRO falls through to the default branch.
        switch (serverEnv) {
            case TEST:
                return "QA";
            case DEV:
                return "DEV";
            default:
                return "PRO";
        }
    }

    public LocationInfo getLocation() {
        return location;
    }

    /**
     * Shows the plug-in's loading dialog on the given activity context.
     */
    public void showDialogDefault(Context context) {
        // Any dialog already held is dismissed and dropped first, so at most one loading dialog is
        // referenced.
        dismissDialog();
        dialog = new Dialog(context, R.style.progress_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog, null);
        dialog.setContentView(view);
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so repeated calls do nothing further.
        dialog = null;
    }
}
