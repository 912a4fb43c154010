/*
 * Handles a tap on the recharge order entry: after tracking and a login check, it sends users
 * without a bound card into the card-binding flow and everyone else to ChargeRecordActivity.
 * Unlike the other entries, it launches screens from the passed activity itself instead of a
 * route.
 */
package com.solnorix.etc.module.home.menu.item;

import android.app.Activity;
import android.content.Intent;

import com.solnorix.analytics.Analytics;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.module.charge.ChargeRecordActivity;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.home.menu.HomeMenuItem;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 充值订单
 */
public class RechargeOrderItem implements HomeMenuItem {

    @Override
    public void onItemClick(Activity act) {
        MbTrackHelper.trackTap("myetc_home", "myetc_recharge_order");
        Analytics.getInstance().trackEvent("etc_data", "label_yc_myetc_recharge_order");
        String redirectRoute = "wlqq://activity/etc_service?_module_=etc&tab=uc";
        if (!LoginUtils.checkLoginWithRedirect(redirectRoute)) {
            return;
        }

        if (!BindCardStore.hasBindCard()) {
            // The activity is cast to BaseActivity only to pass its NFC support flag into the
            // binding flow.
            EtcHelper.startBindCard(act, ((BaseActivity) act).isSupportNFC());
        } else {
            Intent intent = new Intent(act, ChargeRecordActivity.class);
            // The record screen is opened with back_home_order set to false when it is reached
            // from this menu.
            intent.putExtra("back_home_order", false);
            act.startActivity(intent);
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
