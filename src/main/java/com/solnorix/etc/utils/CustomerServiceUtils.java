/*
 * Routes customer-service requests through remote config. The click handler records an analytics
 * event, then opens the configured online-service URL, or dials the configured hotline when no URL
 * is set, using the built-in default number if that key is unset.
 */
package com.solnorix.etc.utils;

import android.content.Context;
import android.text.TextUtils;

import com.solnorix.analytics.Analytics;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.utils.phone.PhoneUtils;

public final class CustomerServiceUtils {
    public static void callCustomerService(Context context) {
        String etcCustomerPhone = ConfigManager.getString(
                "etc_customer_phone",
                "400-000-0000");
        PhoneUtils.call(context, etcCustomerPhone);
    }

    public static void onCustomerServiceClick(Context context) {
        Analytics.getInstance().trackEvent("etc_data", "invoice_customer");
        String etcCustomerOnlineUrl = ConfigManager.getString(
                "etc_customer_online_url",
                "");
        if (!TextUtils.isEmpty(etcCustomerOnlineUrl)) {
            EtcRouter2.openUrlInCurrent(etcCustomerOnlineUrl);
        } else {
            callCustomerService(context);
        }
    }
}
