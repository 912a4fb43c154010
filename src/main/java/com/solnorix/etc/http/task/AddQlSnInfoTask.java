/*
 * Configures a request for the /mobile/add-ql-sn-info path that expects no result body and uses
 * the MAIN host type. Both the progress dialog and toast flags are off, so these hooks give the
 * user no visible feedback for the call.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;

import java.lang.reflect.Type;

public class AddQlSnInfoTask extends HttpTask<Void>
{
    public AddQlSnInfoTask(Activity activity)
    {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType()
    {
        return HostManager.HostType.MAIN;
    }

    @Override
    public Type getResultType()
    {
        // The anonymous TypeToken subclass captures Void as the type handed back to the base
        // class.
        return new TypeToken<Void>() {}.getType();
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
    public String getRemoteServiceAPIUrl()
    {
        return "/mobile/add-ql-sn-info";
    }

    @Override
    public boolean isSecuredAction()
    {
        return true;
    }
}
