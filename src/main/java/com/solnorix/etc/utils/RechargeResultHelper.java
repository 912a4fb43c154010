/*
 * Opens the recharge-success web page. The page URL is built from the current order in
 * BindCardStore plus the given amount, balance and activation title.
 */
package com.solnorix.etc.utils;

import android.app.Activity;

import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.HttpDebug;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.router.EtcRouter2;

import java.util.HashMap;

/**
 * 辅助类，打开充值结果页.
 */
public class RechargeResultHelper {

    public static void showRechargeSuccess(String amount, float balance, String activateTitle) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cardNo", BindCardStore.getOrderInfo().cardNo);
        params.put("plateNumber", BindCardStore.getOrderInfo().plateNumber);
        params.put("cardOwner", BindCardStore.getOrderInfo().cardOwner);
        params.put("amount", amount);
        // The float is rendered by String.valueOf, e.g. 12.5f becomes "12.5".
        params.put("balance", String.valueOf(balance));
        params.put("orderNo", BindCardStore.getOrderInfo().orderId);
        params.put("activateTitle", activateTitle);
        // The URL comes from the ConfigManager key. When the key is not configured, it falls back
        // to the debug or release default chosen by HttpDebug.
        String url = ConfigManager.getString("etc_recharge_success_url",
                HttpDebug.isDebug() ? "https://devstatic.etc-app.example/etcPrActivity2x/#/newUserActivation" :
                        "https://s.etc-app.example/hybridFinance/etcCharge/dist/finish.html");
        // The params map and URL go to CommonUtils.appendQueryParams, and the result is opened
        // through EtcRouter2.
        EtcRouter2.openWebUrl(CommonUtils.appendQueryParams(url, params));
    }

    /**
     * Has an empty body.
     */
    public static void prepareActivity(Activity activity) {
    }
}
