/*
 * Extends LegacyHttpTask, unlike the other tasks here, which extend HttpTask. It overrides the
 * same hooks to describe the secured /mobile/get-user-coupon/v2 request on the MAIN host type. The
 * result is decoded as a list of EtcCoupon, with the progress dialog shown and toasts off.
 */
package com.solnorix.etc.http.task;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.model.entities.EtcCoupon;

import java.lang.reflect.Type;
import java.util.List;

public class GetUserCouponTask extends LegacyHttpTask<List<EtcCoupon>>
{
    public GetUserCouponTask(Activity context)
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
        // The TypeToken keeps the EtcCoupon element type that List.class alone would lose.
        return new TypeToken<List<EtcCoupon>>() {}.getType();
    }

    @Override
    protected boolean isShowProgressDialog()
    {
        return true;
    }

    @Override
    protected boolean isShowToast()
    {
        return false;
    }

    @Override
    public String getRemoteServiceAPIUrl()
    {
        return "/mobile/get-user-coupon/v2";
    }

    @Override
    public boolean isSecuredAction()
    {
        return true;
    }
}
