/*
 * Points the base HttpTask at one fixed path on the ETC host, secured, with no progress dialog and
 * a reply typed as a plain String.
 */
package com.solnorix.etc.shanxi;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 卡片解锁：按卡号、随机数和PIN数据返回解锁指令
 */
public class UnlockCommandTask extends HttpTask<String> {

    public UnlockCommandTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.ETC;
    }

    @Override
    public Type getResultType() {
        // Gson's TypeToken captures a type through an anonymous subclass; here that type is simply
        // String.
        return new TypeToken<String>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/unlock-command";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }
}
