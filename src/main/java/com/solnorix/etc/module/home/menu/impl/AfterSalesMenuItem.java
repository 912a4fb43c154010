/*
 * Home menu entry for the after-sales order list. A tap is tracked, then checked for login, then
 * the list address is fetched through a config request and opened. A missing activity, a request
 * error or an address that is too short all open the same built-in service-order route instead, so
 * a logged-in tap still reaches a page in those cases.
 */
package com.solnorix.etc.module.home.menu.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.http.task.ApiRequest;
import com.solnorix.etc.http.task.HttpCallbackTask;
import com.solnorix.etc.module.home.menu.HomeMenuItem;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.phantom.plugin.etc.R;

import java.util.HashMap;

public class AfterSalesMenuItem implements HomeMenuItem {

    @Override
    public void onItemClick(Activity activity) {
        MbTrackHelper.trackTap("myetc_home", "afterservice_list");
        // A false result means the user is not logged in. The redirect route goes to the login
        // check and the tap stops here.
        if (!LoginUtils.checkLoginWithRedirect("wlqq://activity/etc_service?_module_=etc&tab=uc")) {
            return;
        }
        // The config request needs an activity as its host, so without one the built-in route is
        // opened directly.
        if (activity != null) {
            openAfterSalesList(activity);
        } else {
            EtcRouter2.openUrlInCurrent("ymm://etc/service-order");
        }
    }

    private void openAfterSalesList(final Activity activity) {
        HashMap<String, Object> map = new HashMap<>();
        // Asks the server for the value stored under this config key, which is expected to be a
        // route string.
        map.put("key", "app.after.sales.order.url");
        new HttpCallbackTask(activity) {
            @Override
            protected void onSucceed(Object result) {
                // The result is cast to String, so a non-string result would throw before any
                // routing.
                handleUrl((String) result);
            }

            protected void handleUrl(String url) {
                // Base success handling runs before the route is chosen.
                super.onSucceed(url);
                // Addresses of four characters or fewer are treated as unusable: an empty string
                // or a four-letter value such as "none" both fall back to the built-in route.
                if (!TextUtils.isEmpty(url) && url.length() > 4) {
                    EtcRouter2.openUrlInCurrent(url);
                } else {
                    EtcRouter2.openUrlInCurrent("ymm://etc/service-order");
                }
            }

            @Override
            protected void onError() {
                super.onError();
                // An error still sends the user to the built-in service-order route.
                EtcRouter2.openUrlInCurrent("ymm://etc/service-order");
            }

            @Override
            protected boolean isShowProgressDialog() {
                return true;
            }

            @Override
            protected boolean isShowToast() {
                return false;
            }
        }.execute(new ApiRequest(map));
    }

    @Override
    public int getTitleRes() {
        return R.string.title_service_order;

    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_after_order;
    }

}
