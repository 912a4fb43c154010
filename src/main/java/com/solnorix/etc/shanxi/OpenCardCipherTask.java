/*
 * Binds the base HttpTask to one fixed path on the ETC host, marks the call secured, hides the
 * progress dialog and types the reply as a plain String.
 */
package com.solnorix.etc.shanxi;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

/**
 * 三秦通卡开卡：返回写0015/0016文件的指令
 */
public class OpenCardCipherTask extends HttpTask<String> {

    public OpenCardCipherTask(Activity activity) {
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
        return "/mobile/open-card-cipher-sxetc";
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
