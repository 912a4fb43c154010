/*
 * Fetches the recharge amount tiers and their usable coupons as a RechargeCouponInfo, through a
 * secured request with no progress dialog; the caller supplies any parameters and receives the
 * result through the task's callbacks.
 */
package com.solnorix.etc.model;

import android.app.Activity;

import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.model.entities.RechargeCouponInfo;

import java.lang.reflect.Type;

/**
 * 查询充值金额档位及各档可用的券
 */
public class CouponInfoTask extends HttpTask<RechargeCouponInfo> {

    public CouponInfoTask(Activity activity) {
        super(activity);
    }

    @Override
    public Type getResultType() {
        // A plain Class works because the result is a single non-generic object.
        return RechargeCouponInfo.class;
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/query-recharge-coupon-info";
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }
}
