/*
 * Builds a path for fileName inside the app's external cache directory when external storage is
 * mounted or not removable and that directory exists, and otherwise inside the internal cache
 * directory.
 */
package com.solnorix.etc.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class CacheUtils {

    public static String getCachePath(Context context, String fileName) {
        String cachePath = "";
        //外部存储已挂载或不可移除时优先使用外部缓存目录，否则使用cacheDir
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null && cacheDir.exists())
                cachePath = cacheDir.getPath();
        }
        if (TextUtils.isEmpty(cachePath)) {
            File cacheDir = context.getCacheDir();
            if (cacheDir != null) {
                cachePath = cacheDir.getPath();
            }
        }
        // If both lookups fail, cachePath stays empty and the result is only the separator plus
        // fileName, e.g. "/a.jpg".
        return cachePath + File.separator + fileName;
    }
}
