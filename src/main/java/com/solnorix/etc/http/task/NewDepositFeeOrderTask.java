/*
 * Describes the secured /mobile/new-deposit-fee-order request, which decodes its result into a
 * FeeOrderInfo and asks for the progress dialog; host, toast and dialog title come from the base
 * class.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.model.entities.FeeOrderInfo;

import java.lang.reflect.Type;

public class NewDepositFeeOrderTask extends HttpTask<FeeOrderInfo>
{
    public NewDepositFeeOrderTask(Activity context)
    {
        super(context);
    }

    @Override
    public Type getResultType()
    {
        // The TypeToken captures FeeOrderInfo as the decode target.
        return new TypeToken<FeeOrderInfo>(){}.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl()
    {
        return "/mobile/new-deposit-fee-order";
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
