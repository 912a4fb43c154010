/*
 * Reports free bytes on external storage as StatFs's available block count times its block size.
 */
package com.solnorix.utils;

import android.os.Environment;
import android.os.StatFs;

public final class StorageInfo {
    /**
     * @return 可用存储空间。单位：bytes
     */
    public static long getAvailableStorageBytes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        // For example, 1000 available blocks of 4096 bytes give 4,096,000 bytes.
        return availableBlocks * blockSize;
    }
}
