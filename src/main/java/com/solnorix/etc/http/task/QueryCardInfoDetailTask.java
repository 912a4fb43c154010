/*
 * Describes the secured /mobile/query-card-info-detail request, which decodes its result into a
 * BindCardDetailInfo, with both the progress dialog and toast flags on and the host type
 * inherited.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.solnorix.etc.model.entities.BindCardDetailInfo;

import java.lang.reflect.Type;

public class QueryCardInfoDetailTask extends HttpTask<BindCardDetailInfo>
{
    public QueryCardInfoDetailTask(Activity context)
    {
        super(context);
    }

    @Override
    public Type getResultType()
    {
        // BindCardDetailInfo is not generic, so its Class object serves as the Type directly
        // without a TypeToken.
        return BindCardDetailInfo.class;
    }

    @Override
    public String getRemoteServiceAPIUrl()
    {
        return "/mobile/query-card-info-detail";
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
