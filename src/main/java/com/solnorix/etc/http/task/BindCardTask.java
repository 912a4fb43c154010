/*
 * Describes the secured /mobile/bind-card request, which expects no result body and asks for the
 * progress dialog; toast and host choices are inherited.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class BindCardTask extends HttpTask<Void>
{
    public BindCardTask(Activity context)
    {
        super(context);
    }

    @Override
    public Type getResultType()
    {
        // TypeToken<Void> yields the same Type as Void.class, so either form works for a task with
        // no result body.
        return new TypeToken<Void>(){}.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl()
    {
        return "/mobile/bind-card";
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
