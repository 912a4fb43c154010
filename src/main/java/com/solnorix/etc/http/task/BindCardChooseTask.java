/*
 * Describes the secured /mobile/bind-card-choose request, which expects no result body and turns
 * on both the progress dialog and toast flags; the host type comes from the base class.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import java.lang.reflect.Type;

public class BindCardChooseTask extends HttpTask<Void>
{
    public BindCardChooseTask(Activity context)
    {
        super(context);
    }

    @Override
    public Type getResultType()
    {
        // Void is not generic, so its Class object serves as the Type directly without a
        // TypeToken.
        return Void.class;
    }

    @Override
    public String getRemoteServiceAPIUrl()
    {
        return "/mobile/bind-card-choose";
    }

    @Override
    protected boolean isShowProgressDialog()
    {
        return true;
    }

    @Override
    protected boolean isShowToast()
    {
        return true;
    }

    @Override
    public boolean isSecuredAction()
    {
        return true;
    }
}
