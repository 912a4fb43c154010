/*
 * Static reader for online configuration values. Every lookup is an alias of getString, which
 * passes key and defValue to the host's online-config manager and returns its result unchanged.
 */
package com.solnorix.etc.config;

import com.solnorix.host.client.umeng.UmengOnlineConfigManager;

/**
 * 插件在线配置读取入口：按 key 向宿主取在线参数，取不到时为默认值
 */
public final class ConfigManager {

    private ConfigManager() {
        // Throwing here blocks instantiation through reflection as well as through ordinary calls.
        throw new AssertionError("Don't instance!");
    }

    public static String getString(String key, String defValue) {
        return UmengOnlineConfigManager.getParamValue(key, defValue);
    }

    public static String getConfig(String key, String defValue) {
        return getString(key, defValue);
    }

    public static String getValue(String key, String defValue) {
        return getString(key, defValue);
    }

    public static String get(String key, String defValue) {
        return getString(key, defValue);
    }

    public static String getStringValue(String key, String defValue) {
        return getString(key, defValue);
    }

    public static String getParamValue(String key, String defValue) {
        return getString(key, defValue);
    }
}
