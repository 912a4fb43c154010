/*
 * Describes the secured /mobile/ad/get-all-ads.do request on the AD host type, which decodes a
 * list of AdInfo and shows no progress dialog. Whether a toast appears depends on the session
 * state read from EtcPublicFun at the moment the flag is asked for.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.widget.AdInfo;

import java.lang.reflect.Type;
import java.util.List;

public class GetAllAdsTask extends HttpTask<List<AdInfo>>
{
    public GetAllAdsTask(Activity context)
    {
        super(context);
    }

    @Override
    protected HostManager.HostType getHostType()
    {
        return HostManager.HostType.AD;
    }

    @Override
    public Type getResultType()
    {
        return new TypeToken<List<AdInfo>>() {}.getType();
    }

    @Override
    protected boolean isShowProgressDialog()
    {
        return false;
    }

    @Override
    protected boolean isShowToast()
    {
        // With no session, toasts are suppressed. With a session, the base class default decides,
        // so a change to that default affects this task only while a session exists.
        if (EtcPublicFun.getInstance().hasSession())
        {
            return super.isShowToast();
        }
        return false;
    }

    @Override
    public String getRemoteServiceAPIUrl()
    {
        return "/mobile/ad/get-all-ads.do";
    }

    @Override
    public boolean isSecuredAction()
    {
        return true;
    }
}
