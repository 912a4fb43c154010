/*
 * Gates a bind-card activity on login state and a cached per-user activity id, and opens a
 * configured H5 page after a card is bound. Both readers repeat the same checks: with no session
 * or no user id they give false or an empty string. Otherwise they read the cache entry keyed by
 * the fixed prefix plus the user id. reportBindCardSuccess needs both a configured URL and an
 * enabled activity before it appends activityId and routes to the page.
 */
package com.solnorix.etc.module.common;

import android.text.TextUtils;

import com.storage.cache.CacheStore;
import com.solnorix.etc.common.HostUserInfo;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.CommonUtils;

import java.util.HashMap;

public final class BindActivityHelper {

    public static boolean isActivityEnabled() {
        boolean isLogin = EtcPublicFun.getInstance().hasSession();
        if (!isLogin) {
            return false;
        }
        String userId = HostUserInfo.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        String activityId = CacheStore.get("transfer_activity_status_4" + userId);
        // Enabled only for a non-empty cached id other than "0", compared case-insensitively. A
        // cached "0" gives false, and any other non-empty text gives true.
        return !TextUtils.isEmpty(activityId) && !"0".equalsIgnoreCase(activityId);
    }

    public static String getActivityId() {
        boolean isLogin = EtcPublicFun.getInstance().hasSession();
        if (!isLogin) {
            return "";
        }
        String userId = HostUserInfo.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        return CacheStore.get("transfer_activity_status_4" + userId);
    }

    public static void reportBindCardSuccess() {
        String h5Url = ConfigManager.getConfig("etc_bind_card_success_h5", "");
        if (TextUtils.isEmpty(h5Url) || !isActivityEnabled()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("activityId", getActivityId());
        EtcRouter2.openWebUrl(CommonUtils.appendQueryParams(h5Url, params));
    }
}
