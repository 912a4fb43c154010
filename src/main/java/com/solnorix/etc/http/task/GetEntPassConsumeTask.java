/*
 * Describes the secured /mobile/get-ent-pass-consume-by-cardno request on the MAIN host type, with
 * the progress dialog flag on and toast behaviour inherited. The response is decoded into a single
 * EtcConsumeInfo through the type that getResultType returns.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.model.entities.EtcConsumeInfo;

import java.lang.reflect.Type;

public class GetEntPassConsumeTask extends HttpTask<EtcConsumeInfo>
{
    public GetEntPassConsumeTask(Activity context)
    {
        super(context);
    }

    @Override
    protected HostManager.HostType getHostType()
    {
        return HostManager.HostType.MAIN;
    }

    @Override
    public Type getResultType()
    {
        // The TypeToken captures EtcConsumeInfo as the decode target.
        return new TypeToken<EtcConsumeInfo>() {}.getType();
    }

    @Override
    protected boolean isShowProgressDialog()
    {
        return true;
    }

    @Override
    public String getRemoteServiceAPIUrl()
    {
        return "/mobile/get-ent-pass-consume-by-cardno";
    }

    @Override
    public boolean isSecuredAction()
    {
        return true;
    }
}
