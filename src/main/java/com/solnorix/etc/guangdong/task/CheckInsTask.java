/*
 * Configures HttpTask for a secured call to "/mobile/gdetc-check-ins" on the ETC host, answered
 * with a ResponseInstruction. CipherTask, ConfirmTask, Get15Task and InitTask use the same result
 * type and settings and differ only in the endpoint.
 */
package com.solnorix.etc.guangdong.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.guangdong.bean.ResponseInstruction;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class CheckInsTask extends HttpTask<ResponseInstruction> {


    public CheckInsTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.ETC;
    }

    @Override
    public Type getResultType() {
        // Built from a TypeToken subclass so that the type survives erasure.
        return new TypeToken<ResponseInstruction>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/gdetc-check-ins";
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
