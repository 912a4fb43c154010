package com.solnorix.etc.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class CacheDirUtils {

    /**
     * Get a usable cache file path.
     *
     * @param context Context to use
     * @param key     The unique identifier for the cache file
     * @return The cache file path
     */
    public static String getCacheFilePath(Context context, String key) {
        String cachePath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            final File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null && externalCacheDir.exists()) {
                cachePath = externalCacheDir.getPath();
            }
        }

        if (TextUtils.isEmpty(cachePath)) {
            final File cacheDir = context.getCacheDir();
            if (cacheDir != null) {
                cachePath = cacheDir.getPath();
            }
        }

        return cachePath + File.separator + key;
    }

}
