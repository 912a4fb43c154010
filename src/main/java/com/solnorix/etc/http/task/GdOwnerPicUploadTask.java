/*
 * Describes the secured /mobile/gd-owner-pic-upload request on the MAIN host type, which expects
 * no result body. Progress dialog and toast behaviour stay at the base class defaults, unlike
 * GdImageIsFullTask, which turns both off.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;

import java.lang.reflect.Type;

public class GdOwnerPicUploadTask extends HttpTask<Void>
{
    public GdOwnerPicUploadTask(Activity context)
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
        return new TypeToken<Void>() {}.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl()
    {
        return "/mobile/gd-owner-pic-upload";
    }

    @Override
    public boolean isSecuredAction()
    {
        return true;
    }
}
