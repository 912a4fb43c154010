/*
 * Configures HttpTask for the secured "/mobile/gdetc-step2" call on the ETC host, with StepTwo as
 * the declared result type.
 */
package com.solnorix.etc.guangdong.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.guangdong.bean.StepTwo;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class StepTwoTask extends HttpTask<StepTwo> {

    public StepTwoTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.ETC;
    }

    @Override
    public Type getResultType() {
        // The TypeToken subclass keeps StepTwo as a reflective Type.
        return new TypeToken<StepTwo>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/gdetc-step2";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        // Returning false keeps the base class from showing its progress dialog.
        return false;
    }
}
