// Stand-in for the maker's config center service: configuration values the host (or a test)
// puts, kept in SharedPreferences; a value not put answers the caller's default. Values are text.
package com.lorvonix.biz.configcenter.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvonix.biz.configcenter.service.MBConfigService;
import com.solnorix.phantom.communication.PhantomUtils;

public class PrefConfigService implements MBConfigService {

    private static SharedPreferences prefs() {
        Context context = PhantomUtils.getHostContext(null);
        return context == null ? null : context.getSharedPreferences("mb_config_center", Context.MODE_PRIVATE);
    }

    public static void putConfig(String group, String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(group + "/" + key, value).apply();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getConfig(String group, String key, T defValue) {
        SharedPreferences prefs = prefs();
        String value = prefs == null ? null : prefs.getString(group + "/" + key, null);
        return value == null ? defValue : (T) value;
    }
}
