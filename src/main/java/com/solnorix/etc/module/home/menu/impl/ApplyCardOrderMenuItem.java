/*
 * Home menu entry for apply-card orders: a tap records two tracking events, requires login, then
 * opens a route read from local config.
 */
package com.solnorix.etc.module.home.menu.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.solnorix.analytics.AnalyticsTracker;
import com.solnorix.etc.config.EtcConfig;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.module.home.menu.HomeMenuItem;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.phantom.plugin.etc.R;

public class ApplyCardOrderMenuItem implements HomeMenuItem {

    @Override
    public void onItemClick(Activity activity) {
        MbTrackHelper.trackTap("myetc_home", "myetc_card_order");
        AnalyticsTracker.getInstance().trackEvent("etc_data",
                "label_yc_myetc_card_order");
        if (!LoginUtils.checkLoginWithRedirect("wlqq://activity/etc_service?_module_=etc&tab=uc")) {
            return;
        }
        // The config key has an empty default, so when it is unset the tap ends after tracking and
        // the login check without opening anything.
        String url = EtcConfig.getConfig2("etc_apply_card_order_router", "");
        if(!TextUtils.isEmpty(url)) {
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
