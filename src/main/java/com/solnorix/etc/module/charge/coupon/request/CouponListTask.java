/*
 * Fetches one page of the user's coupons from the COUPON host at /mobile/get-user-coupon-list.
 * getResultType gives Gson the generic list type so the response parses into ItemCouponListBean
 * items. The caller supplies the paging params and overrides onSucceed and onError. The request is
 * marked secured and shows no progress dialog.
 */
package com.solnorix.etc.module.charge.coupon.request;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.HostManager;
import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.module.charge.coupon.bean.ItemCouponListBean;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CouponListTask extends HttpTask<ArrayList<ItemCouponListBean>> {

    public CouponListTask(Activity activity) {
        super(activity);
    }

    @Override
    protected HostManager.HostType getHostType() {
        return HostManager.HostType.COUPON;
    }

    @Override
    public Type getResultType() {
        return new TypeToken<ArrayList<ItemCouponListBean>>() {
        }.getType();
    }

    @Override
    public String getRemoteServiceAPIUrl() {
        return "/mobile/get-user-coupon-list";
    }

    @Override
    public boolean isSecuredAction() {
        return true;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

}
