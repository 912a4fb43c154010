package com.solnorix.etc.module.xingyun.date;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.solnorix.utils.AppContext;

import java.io.IOException;

/**
 * 把图片（如电子发票）存进系统相册
 */
public final class BitmapSaver {

    private BitmapSaver() {
    }

    /**
     * @param name 相册里的图片标题
     * @throws IOException 相册拒绝写入时
     */
    public static void saveBitmap(String name, Bitmap bitmap) throws IOException {
        String uri = MediaStore.Images.Media.insertImage(AppContext.getContext().getContentResolver(), bitmap, name, name);
        if (uri == null) {
            throw new IOException("image not saved: " + name);
        }
    }
}
