/*
 * Configures the shared HttpTask for one call: the ETC host, a fixed path, the secured flag and no
 * progress dialog, with the reply typed as a plain String.
 */
package com.solnorix.etc.shanxi;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 三秦通卡解锁：返回重置PIN指令
 */
public class CipherQueryTask extends HttpTask<String> {

    public CipherQueryTask(Activity activity) {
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
        return "/mobile/sx-reset-pin";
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
