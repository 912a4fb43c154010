/*
 * Lazily built singleton whose constructor starts the CacheStore named "etc", size 100 << 10
 * (102400), under an "etcdata" cache path; init failures are printed and ignored.
 */
package com.solnorix.etc.utils;

import android.content.Context;

import com.storage.cache.CacheStore;

public class EtcDataStore {
    private static EtcDataStore instance;

    private EtcDataStore(Context context) {
        try {
            CacheStore.init("etc", 100 << 10, CacheUtils.getCachePath(context, "etcdata"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call's context is used; later calls return the same instance.
     */
    public static EtcDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new EtcDataStore(context);
        }
        return instance;
    }
}
