/*
 * Writes a bitmap to external storage as a PNG named after the given name, then asks the media
 * scanner to index the new file. saveBitmap first compares the bitmap's in-memory size with free
 * storage, then creates the folder and file, compresses the bitmap into it and sends the scan
 * broadcast. Each failure path returns null rather than throwing.
 */
package com.solnorix.etc.module.xingyun.date;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.StorageInfo;
import com.solnorix.utils.io.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a bitmap as a PNG under a fixed folder on external storage and returns its absolute path,
 * or null when storage is short, the file already exists or it cannot be written.
 */
public final class BitmapSaver {
    /**
     * 保存bitmap，返回保存成功后的绝对路径
     */
    public static String saveBitmap(String hideName, Bitmap bitmap) {
        FileOutputStream fileOutputStream = null;
        long byteCount = getBitmapByteCount(bitmap);
        long freeMemory = StorageInfo.getAvailableStorageBytes();
        // The raw in-memory size is compared, not the compressed PNG size, so this check asks for
        // more room than the file will take; a toast tells the user why null comes back.
        if (byteCount >= freeMemory) {//存储空间不足
            Context context = AppContext.getContext();
            Toast.makeText(context, context.getString(R.string.low_sdk_memory),	Toast.LENGTH_SHORT).show();
            return null;
        }
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/huoCheBang/"
                + hideName
                + ".png");
        try {
            // An existing file with the same name is never overwritten; the caller gets null, so
            // each save needs a name not already used in the folder.
            if (file.exists()) {
                return null;
            }
            if (file.getParentFile().exists()) {
                file.createNewFile();
            } else {
                boolean paths = file.getParentFile().mkdirs();
                if (paths) {
                    file.createNewFile();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // PNG ignores the quality value of 100. The stream is closed in finally whether
        // compression succeeds or throws.
        try {
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                    fileOutputStream);
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.close(fileOutputStream);
        }
        File scannerFile = new File(file.getPath());
        // The scan request carries a file URI of the written file and is sent through the app
        // context, so it does not depend on a caller's context.
        Intent localIntent = new Intent(
                "android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(scannerFile));
        AppContext.getContext().sendBroadcast(localIntent);
        return scannerFile.getAbsolutePath();
    }

    public static int getBitmapByteCount(Bitmap bitmap) {
        // Chooses the size API by platform level: from 19 the allocation size, which can be larger
        // than the pixel data for a reused bitmap; from 12 the pixel byte count; below that row
        // bytes times height. A 100x50 ARGB_8888 bitmap gives 400 * 50 = 20000 bytes.
        if (Build.VERSION.SDK_INT >= 19) {
            return bitmap.getAllocationByteCount();
        } else if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        } else {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }
}
