/*
 * Home menu entry for recharge orders. After tracking and the login check, users without a bound
 * card are sent into the bind-card flow, and users with one get the charge record screen.
 */
package com.solnorix.etc.module.home.menu.impl;

import android.app.Activity;
import android.content.Intent;

import com.solnorix.analytics.AnalyticsTracker;
import com.solnorix.etc.module.charge.ChargeRecordActivity;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.module.home.menu.HomeMenuItem;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.phantom.plugin.etc.R;

public class RechargeOrderMenuItem implements HomeMenuItem {

    @Override
    public void onItemClick(Activity activity) {
        MbTrackHelper.trackTap("myetc_home", "myetc_recharge_order");
        AnalyticsTracker.getInstance().trackEvent("etc_data",
                "label_yc_myetc_recharge_order");
        if (!LoginUtils.checkLoginWithRedirect("wlqq://activity/etc_service?_module_=etc&tab=uc")) {
            return;
        }
        if (!BindCardStore.hasBindCard()) {
            // The activity is cast to BaseActivity to read its NFC support, so this path needs a
            // BaseActivity host.
            EtcHelper.startBindCard(activity, ((BaseActivity) activity).isSupportNFC());
        } else {
            // The intent is built from and started on the tapping activity, so activity must be
            // non-null on this path too.
            Intent intent = new Intent(activity, ChargeRecordActivity.class);
            intent.putExtra("back_home_order", false);
            activity.startActivity(intent);
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.etc_charge_record;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_recharge_order;
    }

}
