/*
 * Receives the result of loadIntoWithCallback, always called on the main thread.
 */
package com.solnorix.etc.utils.image.core;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图片加载回调接口
 */
public interface ImageLoadCallback {

    void onLoadSuccess(View view, Bitmap bitmap);

    void onLoadFailed();
}
