/*
 * Handles a tap on the card-application order entry: it records the tap in two tracking channels,
 * requires login, then opens the page address read from the configuration key
 * etc_apply_card_order_router.
 */
package com.solnorix.etc.module.home.menu.item;

import android.app.Activity;
import android.text.TextUtils;

import com.solnorix.analytics.Analytics;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.module.home.menu.HomeMenuItem;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 办卡订单
 */
public class ApplyCardOrderItem implements HomeMenuItem {

    @Override
    public void onItemClick(Activity act) {
        MbTrackHelper.trackTap("myetc_home", "myetc_card_order");
        Analytics.getInstance().trackEvent("etc_data", "label_yc_myetc_card_order");
        String redirectRoute = "wlqq://activity/etc_service?_module_=etc&tab=uc";
        if (!LoginUtils.checkLoginWithRedirect(redirectRoute)) {
            return;
        }

        String url = ConfigManager.getString("etc_apply_card_order_router", "");
        // The configured value defaults to the empty string, so with nothing configured the tap
        // ends after the login check and no page opens.
        if (!TextUtils.isEmpty(url)) {
            EtcRouter2.openUrlInCurrent(url);
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.label_apply_card_order;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_apply_card_order;
    }
}
