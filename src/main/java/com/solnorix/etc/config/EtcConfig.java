/*
 * Reads ETC configuration values under the "etc" group from the config service obtained through
 * ApiManager.
 */
package com.solnorix.etc.config;

import com.lorvonix.biz.configcenter.service.MBConfigService;
import com.lorvonix.lib.componentcore.ApiManager;

/**
 * ETC业务相关配置项
 */
public final class EtcConfig {

    /**
     * Throwing here also stops reflective instantiation.
     */
    private EtcConfig() {
        throw new AssertionError("Don't instance!");
    }

    /**
     * 将Object(Config)转化为字符串返回
     */
    public static String getConfig2(String key, String defValue) {
        // The stored value must be a String or null, otherwise the cast throws ClassCastException.
        return (String) ApiManager.getImpl(MBConfigService.class).getConfig("etc", key, defValue);
    }

    public static String getConfig(String key, String defValue) {
        return getConfig2(key, defValue);
    }

    public static String getParamValue(String key, String defValue) {
        return getConfig2(key, defValue);
    }
}
