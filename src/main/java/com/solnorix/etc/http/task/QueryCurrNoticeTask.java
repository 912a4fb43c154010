/*
 * Describes the secured /mobile/query-mobile-curr-notice request on the NOTICE host type, which
 * returns its result as a String and shows no progress dialog; toast behaviour is inherited.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;

import java.lang.reflect.Type;

public class QueryCurrNoticeTask extends HttpTask<String>
{
    public QueryCurrNoticeTask(Activity context)
    {
        super(context);
    }

    @Override
    protected HostManager.HostType getHostType() { return HostManager.HostType.NOTICE; }

    @Override
    public Type getResultType()
    {
        // TypeToken<String> resolves to String.class, so the result is handed back as a plain
        // String rather than a parsed object.
        return new TypeToken<String>(){}.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl()
    {
        return "/mobile/query-mobile-curr-notice";
    }

    @Override
    protected boolean isShowProgressDialog()
    {
        return false;
    }

    @Override
    public boolean isSecuredAction()
    {
        return true;
    }
}
