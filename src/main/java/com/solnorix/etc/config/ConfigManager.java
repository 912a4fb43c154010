package com.solnorix.etc.config;

/**
 * 插件在线配置读取入口，取值同 {@link EtcConfig}（配置中心 "etc" 命名空间）
 */
public final class ConfigManager {

    private ConfigManager() {
        throw new AssertionError("Don't instance!");
    }

    public static String getString(String key, String defValue) {
        return EtcConfig.getConfig2(key, defValue);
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
