/*
 * Sends a secured request to "/mobile/gdetc-upload" on the ETC host without a progress dialog, and
 * declares UploadCheckResult as the result type.
 */
package com.solnorix.etc.guangdong.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.guangdong.bean.UploadCheckResult;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class UploadTask extends HttpTask<UploadCheckResult> {

    public UploadTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        // Like the other guangdong tasks here, this returns ETC, so all of them use the same host
        // type.
        return HostType.ETC;
    }

    @Override
    public Type getResultType() {
        return new TypeToken<UploadCheckResult>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/gdetc-upload";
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
