/*
 * Holds the agree-to-terms checkbox state in a static flag and reads agreement details and URLs
 * from ConfigManager keys. Nothing is cached: each getter reads the configuration again on every
 * call.
 */
package com.solnorix.etc.model;

import android.text.TextUtils;

import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.model.entities.SignInfo;
import com.solnorix.json.GsonHelper;

/**
 * 充值页的协议勾选状态，以及待签协议（ETC业务协议、预付费协议）的名称、状态和地址
 */
public final class SignAgreementHelper {

    /**
     * Process-wide and not persisted, so it resets to false when the process restarts.
     */
    private static boolean sAgreed;

    private SignAgreementHelper() {
    }

    public static synchronized boolean isAgreed() {
        return sAgreed;
    }

    public static synchronized void setAgreed(boolean agreed) {
        sAgreed = agreed;
    }

    /**
     * 配置项 etc_sign_info 中的协议信息，未配置时为 null
     */
    public static SignInfo getSignInfo() {
        // A missing or empty config value yields null, so callers must check for null before
        // reading SignInfo fields.
        String json = ConfigManager.getString("etc_sign_info", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The stored JSON is parsed with the shared Gson helper on every call.
        return GsonHelper.getInstance().fromJson(json, SignInfo.class);
    }

    public static String getEtcBusinessUrl() {
        // An empty string, never null, when the key is not configured.
        return ConfigManager.getString("etc_business_agreement_url", "");
    }

    public static String getPrepaidUrl() {
        return ConfigManager.getString("etc_prepaid_agreement_url", "");
    }
}
