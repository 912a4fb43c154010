/*
 * Describes the secured /mobile/gd-image-is-full request on the MAIN host type and decodes its
 * result into a GdPicInfo. Both the progress dialog and toast flags are off, so any caller that
 * runs it gets no dialog or toast from these hooks.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.model.entities.GdPicInfo;

import java.lang.reflect.Type;

public class GdImageIsFullTask extends HttpTask<GdPicInfo>
{
    public GdImageIsFullTask(Activity context)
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
        // The TypeToken captures GdPicInfo as the target type that the base class decodes into.
        return new TypeToken<GdPicInfo>() {}.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl()
    {
        return "/mobile/gd-image-is-full";
    }

    @Override
    protected boolean isShowProgressDialog()
    {
        return false;
    }

    @Override
    protected boolean isShowToast()
    {
        return false;
    }

    @Override
    public boolean isSecuredAction()
    {
        return true;
    }
}
