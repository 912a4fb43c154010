/*
 * Calls /mobile/gray/change-type on the direct host and keeps the reply as a raw String. Like
 * DefaultCardTypeTask, it resolves its host URL from getHostType, skips the proxy, is marked
 * secured and shows no dialog or toast.
 */
package com.solnorix.etc.module.home.task;

import android.app.Activity;

import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.HostManager.HostType;
import com.solnorix.etc.http.task.HttpTask;

import java.lang.reflect.Type;

public class GrayChangeTypeTask extends HttpTask<String> {

    public GrayChangeTypeTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostType getHostType() {
        return HostConstants.DIRECT_HOST;
    }

    @Override
    public Type getResultType() {
        return String.class;
    }


    @Override
    public String getHost() {
        // Resolving from getHostType ties the target address to the DIRECT_HOST value returned
        // above.
        return HostManager.getHostUrl(getHostType());
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/gray/change-type";
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    protected boolean isShowToast() {
        return false;
    }
}
