/*
 * Handles a tap on the mall order entry: it records the tap in two tracking channels, requires
 * login, then opens the address configured under etc_my_etc_mall_order. It opens it through
 * EtcRouter.openWebUrlByType rather than EtcRouter2, which the after-sales and card-application
 * entries use.
 */
package com.solnorix.etc.module.home.menu.item;

import android.app.Activity;
import android.text.TextUtils;

import com.solnorix.analytics.Analytics;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.module.home.menu.HomeMenuItem;
import com.solnorix.etc.track.EtcRouter;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 商城订单
 */
public class MallOrderItem implements HomeMenuItem {

    @Override
    public void onItemClick(Activity act) {
        MbTrackHelper.trackTap("myetc_home", "shopping_order");
        Analytics.getInstance().trackEvent("etc_data", "label_yc_myetc_buy_device_list");
        String redirectRoute = "wlqq://activity/etc_service?_module_=etc&tab=uc";
        if (!LoginUtils.checkLoginWithRedirect(redirectRoute)) {
            return;
        }

        String url = ConfigManager.getString("etc_my_etc_mall_order", "");
        // An empty configured value leaves the tap with no visible effect after login.
        if (!TextUtils.isEmpty(url)) {
            EtcRouter.openWebUrlByType(url);
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.lable_etc_mall_order;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_mall_order;
    }
}
