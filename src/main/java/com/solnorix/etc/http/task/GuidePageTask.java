/*
 * Describes the secured /app/activity/guide-page request, whose result is decoded into a
 * GuideResVO, with the progress dialog on and the toast and proxy flags off. Its host setup
 * matches GuidePageClickButtonTask: getHost resolves the GUIDE_HOST host type through
 * HostManager.resolveHost.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostConstants;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.model.entities.GuideResVO;

import java.lang.reflect.Type;

public class GuidePageTask extends HttpTask<GuideResVO>
{
    public GuidePageTask(Activity context)
    {
        super(context);
    }

    @Override
    public String getHost(){
        // The host comes from getHostType, so a subclass that overrides getHostType also changes
        // the resolved host.
        return HostManager.resolveHost(getHostType());
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostConstants.GUIDE_HOST;
    }

    @Override
    public Type getResultType()
    {
        return new TypeToken<GuideResVO>(){}.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl()
    {
        return "/app/activity/guide-page";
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
        // Returns false for the proxy flag, as GuidePageClickButtonTask also does.
        return false;
    }

}
