/*
 * Sends a secured request to "/mobile/gdetc-step3" on the ETC host and declares StepThree as its
 * result type. StepOneTask and StepTwoTask handle the step1 and step2 paths in the same way.
 */
package com.solnorix.etc.guangdong.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.guangdong.bean.StepThree;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class StepThreeTask extends HttpTask<StepThree> {

    public StepThreeTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.ETC;
    }

    @Override
    public Type getResultType() {
        return new TypeToken<StepThree>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/gdetc-step3";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    /**
     * This call does not use a progress dialog.
     */
    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }
}
