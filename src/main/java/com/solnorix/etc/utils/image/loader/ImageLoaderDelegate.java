/*
 * Package-private contract that loaders implement: load into a view, or load and report through a
 * callback. Both take a context and options that BaseImageLoader has already resolved, plus init
 * from ImageLoaderInitializer.
 */
package com.solnorix.etc.utils.image.loader;

import android.content.Context;
import android.widget.ImageView;

interface ImageLoaderDelegate extends ImageLoaderInitializer {
    void loadInto(ImageView imageView, String url, Context context, ImageOptions options);

    void loadWithCallback(ImageView imageView, String url, Context context, ImageOptions options, ImageLoadCallback callback);
}
