/*
 * DefaultImageLoader calls this on the main thread, with the view and bitmap on success or with no
 * arguments on failure.
 */
package com.solnorix.etc.utils.image.loader;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadCallback {
    void onLoadSuccess(View imageView,Bitmap bitmap);
    void onLoadFailed();
}
