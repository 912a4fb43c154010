/*
 * Opens H5 pages in the current container, taking each URL from remote config or a built-in
 * fallback. openOnlineHome picks its config key by login state and does nothing when that config
 * is empty. openFillInfo falls back to a URL chosen by server environment, sets originClient to 2
 * for the logistics host, then appends adSource when one is given. openAddCarPage builds a default
 * for the environment and host and lets a non-empty config value replace it.
 */
package com.solnorix.etc.module.common;

import android.text.TextUtils;

import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.module.debitcard.PrepaidCardHelper;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.HostAppChecker;
import com.solnorix.etc.utils.UriQueryUtils;
import com.solnorix.utils.text.StringUtils;

/**
 * 负责携带特定上下文，跳转至指定 H5 页面。
 */
public final class H5EntryHelper {

    public static void openOnlineHome() {
        String configKey = EtcPublicFun.getInstance().hasSession() ? "etc_online_open_url_home" : "etc_online_open_home_logout";
        final String defaultUrl = "";

        String url = ConfigManager.getConfig(configKey, defaultUrl);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        EtcRouter2.openUrlInCurrent(url);
    }

    public static void openDefaultFillInfo() {
        openFillInfo(null);
    }

    public static void openFillInfo(String adSource) {
        String url = ConfigManager.getConfig("etc_online_open_fill_info", "");
        // The host adjustment applies only to the fallback; a configured URL is used as it is,
        // apart from adSource.
        if (StringUtils.isEmpty(url)) {
            url = PrepaidCardHelper.selectUrlByServerEnv("https://static.etcapp.example/etcPrCreditCard/?originClient=1&adSource=1#/",
                    "https://devstatic.etcapp.example/etcPrCreditCard/?originClient=1&adSource=1#/",
                    "https://qastatic.etcapp.example/etcPrCreditCard/?originClient=1&adSource=1#/");

            if (HostAppChecker.isLogisticsHost()) {
                url = UriQueryUtils.appendQueryParam(url, "originClient", "2");
            }
        }
        // openDefaultFillInfo passes null here, so no adSource is appended and the URL keeps
        // whatever it already carries.
        if (StringUtils.hasValue(adSource)) {
            url = UriQueryUtils.appendQueryParam(url, "adSource", adSource);
        }

        EtcRouter2.openUrlInCurrent(url);
    }

    public static void openAddCarPage() {
        String url = PrepaidCardHelper.selectUrlByServerEnv("https://static.etcapp.example/etcPrCreditCard/?originClient=1&adSource=95#/",
                "https://qastatic.etcapp.example/etcPrCreditCard/?originClient=1&adSource=95#/",
                "https://qastatic.etcapp.example/etcPrCreditCard/?originClient=1&adSource=95#/");

        if (HostAppChecker.isLogisticsHost()) {
            url = PrepaidCardHelper.selectUrlByServerEnv("https://static.etcapp.example/etcPrCreditCard/?originClient=2&adSource=95#/",
                    "https://qastatic.etcapp.example/etcPrCreditCard/?originClient=2&adSource=95#/",
                    "https://qastatic.etcapp.example/etcPrCreditCard/?originClient=2&adSource=95#/");
        }

        // The built URL is also the config default, so a missing key yields it. The else branch
        // covers a config that returns an empty value.
        String urlFromConfig = ConfigManager.getConfig("etc_add_car_open_fill_info", url);
        if (StringUtils.isNotEmpty(urlFromConfig)) {
            EtcRouter2.openUrlInCurrent(urlFromConfig);
        } else {
            EtcRouter2.openUrlInCurrent(url);
        }

    }
}
