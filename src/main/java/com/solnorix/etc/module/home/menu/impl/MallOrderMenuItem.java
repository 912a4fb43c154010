/*
 * Home menu entry for mall orders: tracks the tap, requires login, then opens a configured address
 * through EtcRouter.openWebUrlByType rather than EtcRouter2.
 */
package com.solnorix.etc.module.home.menu.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.solnorix.analytics.AnalyticsTracker;
import com.solnorix.etc.config.EtcConfig;
import com.solnorix.etc.module.home.menu.HomeMenuItem;
import com.solnorix.etc.track.EtcRouter;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.phantom.plugin.etc.R;

public class MallOrderMenuItem implements HomeMenuItem {

    @Override
    public void onItemClick(Activity activity) {
        MbTrackHelper.trackTap("myetc_home", "shopping_order");
        AnalyticsTracker.getInstance().trackEvent("etc_data",
                "label_yc_myetc_buy_device_list");
        if (!LoginUtils.checkLoginWithRedirect("wlqq://activity/etc_service?_module_=etc&tab=uc")) {
            return;
        }
        // An unset config key yields the empty default, and the tap then opens nothing.
        String url = EtcConfig.getConfig2("etc_my_etc_mall_order", "");
        if(!TextUtils.isEmpty(url)) {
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
