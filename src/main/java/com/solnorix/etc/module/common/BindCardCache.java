/*
 * Caches the current host user's bound cards in CacheStore as a JSON string, under a key made of a
 * fixed prefix plus the user id, so each user has a separate entry. saveBindCards writes that key
 * and loadBindCards reads it back. Without a user id, saving does nothing and loading returns
 * null.
 */
package com.solnorix.etc.module.common;

import android.text.TextUtils;

import com.storage.cache.CacheStore;
import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.common.HostUserInfo;
import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.json.GsonHelper;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.List;

public final class BindCardCache {

    private static final String ETC_HOME_CARD_CACHE = "home_v2_bind_card_info_";

    public static void saveBindCards(List<BindCardInfo> bindCards) {
        String userId = HostUserInfo.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // An empty or null list is stored as an empty string, which loadBindCards then returns as
        // null rather than as an empty list.
        String value = "";
        if (!CollectionUtils.isEmpty(bindCards)) {
            value = GsonHelper.getInstance().toJson(bindCards);
        }

        CacheStore.put(ETC_HOME_CARD_CACHE + userId, value);
    }

    public static List<BindCardInfo> loadBindCards() {
        String userId = HostUserInfo.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        String value = CacheStore.get(ETC_HOME_CARD_CACHE + userId);
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        return (List<BindCardInfo>) GsonHelper.getInstance().fromJson(value, new TypeToken<List<BindCardInfo>>() {
        }.getType());
    }
}
