/*
 * Supplies the icon and title resources for one order-center cell and, on tap, reads its URL from
 * ConfigManager each time, so a changed setting applies on the next tap without rebuilding the
 * item.
 */
package com.solnorix.etc.module.home.ordercenter.entrance;

import android.app.Activity;
import android.text.TextUtils;

import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.module.home.menu.HomeMenuItem;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 订单中心入口：发票，点击打开配置项 etc_order_center_invoice_url 的地址，未配置时打开发票首页
 */
public class InvoiceEntrance implements HomeMenuItem {

    @Override
    public int getIconRes() {
        return R.drawable.icon_order_invoice;
    }

    @Override
    public int getTitleRes() {
        return R.string.label_order_invoice;
    }

    @Override
    public void onItemClick(Activity act) {
        String url = ConfigManager.getString("etc_order_center_invoice_url", "ymm://etc/invoice-home");
        // The fallback is non-empty, so navigation is skipped only when ConfigManager itself
        // returns an empty string.
        if (!TextUtils.isEmpty(url)) {
            EtcRouter2.openUrlInCurrent(url);
        }
    }
}
