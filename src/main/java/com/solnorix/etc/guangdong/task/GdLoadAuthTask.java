/*
 * Sends a secured request to "/mobile/gdetc-step1" on the ETC host without a progress dialog and
 * declares GdLoadAuthInfo as the result type. StepOneTask posts to the same path but declares
 * StepOne, so the result class depends on which task the caller builds.
 */
package com.solnorix.etc.guangdong.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.guangdong.bean.GdLoadAuthInfo;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class GdLoadAuthTask extends HttpTask<GdLoadAuthInfo> {

    public GdLoadAuthTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostType.ETC;
    }

    @Override
    public Type getResultType() {
        return new TypeToken<GdLoadAuthInfo>() {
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
