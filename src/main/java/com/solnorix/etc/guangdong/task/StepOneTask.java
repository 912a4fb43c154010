/*
 * Posts a secured request to "/mobile/gdetc-step1" on the ETC host with no progress dialog and
 * declares StepOne as the result type. GdLoadAuthTask uses the same path but declares
 * GdLoadAuthInfo instead.
 */
package com.solnorix.etc.guangdong.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.guangdong.bean.StepOne;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class StepOneTask extends HttpTask<StepOne> {

    public StepOneTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.ETC;
    }

    @Override
    public Type getResultType() {
        return new TypeToken<StepOne>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/gdetc-step1";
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
