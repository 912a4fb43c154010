/*
 * Handles a tap on the after-sales order entry: it records a tap event, requires login, then opens
 * the after-sales order page. With an activity, it first asks SettingValueTask for a configured
 * page address. It falls back to the fixed service-order route when that address is empty or too
 * short, or when the request fails. Without an activity, it goes straight to that fixed route.
 */
package com.solnorix.etc.module.home.menu.item;

import android.app.Activity;
import android.text.TextUtils;

import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.SettingValueTask;
import com.solnorix.etc.module.home.menu.HomeMenuItem;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.phantom.plugin.etc.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 售后订单信息
 */
public class AfterSalesOrderItem implements HomeMenuItem {

    @Override
    public void onItemClick(Activity act) {
        MbTrackHelper.trackTap("myetc_home", "afterservice_list");
        String redirectRoute = "wlqq://activity/etc_service?_module_=etc&tab=uc";
        // When the login check returns false, the click ends here; the route is handed to the
        // check as its redirect target.
        if (!LoginUtils.checkLoginWithRedirect(redirectRoute)) {
            return;
        }

        // SettingValueTask is built on the activity, so the configured address can only be looked
        // up when one is passed in.
        if (act != null) {
            openAfterSalesOrder(act);
        } else {
            EtcRouter2.openUrlInCurrent("ymm://etc/service-order");
        }
    }

    private void openAfterSalesOrder(Activity act) {
        Map<String, Object> param = new HashMap<>();
        param.put("key", "app.after.sales.order.url");
        SettingValueTask task = new SettingValueTask(act) {
            @Override
            protected void onSucceed(String url) {
                super.onSucceed(url);
                // 配置的地址无效时使用默认售后订单页
                if (!TextUtils.isEmpty(url) && url.length() > 4) {
                    EtcRouter2.openUrlInCurrent(url);
                } else {
                    EtcRouter2.openUrlInCurrent("ymm://etc/service-order");
                }
            }

            @Override
            protected void onError() {
                super.onError();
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
        };
        task.execute(new RequestParams(param));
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
