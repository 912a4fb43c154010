/*
 * Stores the default card type per user as JSON in CacheStore, under a fixed prefix plus the user
 * id, and reads it back for a prepaid-credit check. With no user id, saving does nothing and
 * reading returns null. Saving null writes an empty string, which reads back as null.
 */
package com.solnorix.etc.module.common;

import android.text.TextUtils;

import com.storage.cache.CacheStore;
import com.solnorix.etc.common.HostUserInfo;
import com.solnorix.etc.module.home.bean.DefaultCardTypeBean;
import com.solnorix.json.GsonHelper;

/**
 * 默认充值卡类型缓存器。
 */
public final class DefaultCardTypeHelper {

    public static void saveDefaultCardType(DefaultCardTypeBean cardType) {
        String userId = HostUserInfo.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        String cardTypeJsonStr = cardType == null ? "" : GsonHelper.getInstance().toJson(cardType);
        CacheStore.put("default_card_type_" + userId, cardTypeJsonStr);
    }

    public static DefaultCardTypeBean getDefaultCardType() {
        String userId = HostUserInfo.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        String cardTypeJsonStr = CacheStore.get("default_card_type_" + userId);
        if (TextUtils.isEmpty(cardTypeJsonStr)) {
            return null;
        } else {
            return GsonHelper.getInstance().fromJson(cardTypeJsonStr, DefaultCardTypeBean.class);
        }
    }

    /**
     * True only when the cached type equals PRE_PAY_CREDIT_CARD exactly and haveOrder is set. No
     * user, no cache entry or another type gives false.
     */
    public static boolean isPrePayCreditWithOrder() {
        DefaultCardTypeBean cardTypeBean = getDefaultCardType();
        return cardTypeBean != null &&
               "PRE_PAY_CREDIT_CARD".equals(cardTypeBean.defaultCardType) &&
               cardTypeBean.haveOrder;
    }
}
