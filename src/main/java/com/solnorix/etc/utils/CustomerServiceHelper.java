/*
 * Puts the user in touch with customer service. It can dial a phone number read from config with a
 * built-in default, or open an online page from config in the current screen. When no page URL is
 * configured, it dials the phone number instead.
 */
package com.solnorix.etc.utils;

import android.content.Context;
import android.text.TextUtils;

import com.solnorix.analytics.AnalyticsTracker;
import com.solnorix.etc.config.EtcConfig;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.utils.phone.PhoneUtils;

public final class CustomerServiceHelper {

    public static void callCustomerService(Context context) {
        PhoneUtils.callPhone(context, EtcConfig.getConfig2("etc_customer_phone", "95006"));
    }

    public static void openCustomerService(Context context) {
        // The event is logged before the branch, so it is recorded even when the call falls back
        // to dialing.
        AnalyticsTracker.getInstance().trackEvent("etc_data", "invoice_customer");
        String url = EtcConfig.getConfig2("etc_customer_online_url", "");
        if (!TextUtils.isEmpty(url)) {
            EtcRouter2.openUrlInCurrent(url);
        } else {
            callCustomerService(context);
        }
    }

}
