/*
 * Describes the secured /mobile/manual_unbind request, which expects no result body and asks for
 * the progress dialog; host and toast choices are inherited.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ManualUnbindTask extends HttpTask<Void>
{
    public ManualUnbindTask(Activity context)
    {
        super(context);
    }

    @Override
    public Type getResultType()
    {
        // TypeToken<Void> resolves to Void.class, which marks the task as having no result body.
        return new TypeToken<Void>(){}.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl()
    {
        return "/mobile/manual_unbind";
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
}
