// Stand-in for the maker's config center NJABTestPrefManager: A/B experiment values by feature and
// key, kept in SharedPreferences as the host (or a test) puts them; otherwise the default.
package com.lorvonix.biz.configcenter.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnorix.phantom.communication.PhantomUtils;

public final class NJABTestPrefManager {
    private NJABTestPrefManager() {
    }

    private static SharedPreferences prefs() {
        Context context = PhantomUtils.getHostContext(null);
        return context == null ? null : context.getSharedPreferences("nj_ab_test", Context.MODE_PRIVATE);
    }

    public static void putExperimentValue(String featureCode, String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(featureCode + "/" + key, value).apply();
        }
    }

    public static String getExperimentValue(String featureCode, String key, String defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getString(featureCode + "/" + key, defaultValue);
    }
}
