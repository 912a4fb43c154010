/*
 * Single init(Context) hook shared by the loaders and by ImageLoaderManager, which forwards it to
 * its loader.
 */
package com.solnorix.etc.utils.image.loader;

import android.content.Context;

public interface ImageLoaderInitializer {
    /**
     * 初始化loader
     */
    void init(Context context);
}
