/*
 * Describes the secured /app/activity/guide-page-click-button request, which expects no result
 * body, with the progress dialog on and the toast and proxy flags off. The host comes from passing
 * the GUIDE_HOST constant from HostConstants to HostManager.resolveHost, so changing that constant
 * moves this request and GuidePageTask together.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;

import java.lang.reflect.Type;

public class GuidePageClickButtonTask extends HttpTask<Void>
{
    public GuidePageClickButtonTask(Activity context)
    {
        super(context);
    }

    @Override
    public String getHost(){
        // The host string is resolved from getHostType, so the two overrides have to stay in step.
        return HostManager.resolveHost(getHostType());
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.GUIDE_HOST;
    }

    @Override
    public Type getResultType()
    {
        return new TypeToken<Void>(){}.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl()
    {
        return "/app/activity/guide-page-click-button";
    }

    @Override
    protected boolean isShowProgressDialog()
    {
        return true;
    }

    @Override
    public boolean isSecuredAction()
    {
        return true;
    }

    @Override
    protected boolean isShowToast()
    {
        return false;
    }

    @Override
    public boolean isEnabledProxy() {
        return false;
    }
}
