/*
 * Describes the secured /mobile/pay-first-check-deposit request, whose result is decoded into a
 * TradeOrder. It does not override the progress dialog flag, but it does supply the dialog title.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.model.entities.TradeOrder;
import com.solnorix.phantom.plugin.etc.R;

import java.lang.reflect.Type;

public class PayFirstCheckDepositTask extends HttpTask<TradeOrder>
{
    public PayFirstCheckDepositTask(Activity context)
    {
        super(context);
    }

    @Override
    public Type getResultType()
    {
        return new TypeToken<TradeOrder>(){}.getType();
    }

    @Override
    protected String getProgressDialogTitle()
    {
        // The title is read from the charge_checking string resource through mActivity each time
        // it is asked for, so it follows the activity's current resource configuration.
        return mActivity.getString(R.string.charge_checking);
    }

    @Override
    public String getRemoteServiceAPIUrl()
    {
        return "/mobile/pay-first-check-deposit";
    }

    @Override
    public boolean isSecuredAction()
    {
        return true;
    }
}
