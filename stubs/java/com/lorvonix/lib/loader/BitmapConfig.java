// Stand-in for the maker's image loader BitmapConfig: the pixel format of loaded pictures.
package com.lorvonix.lib.loader;

import android.graphics.Bitmap;

public final class BitmapConfig {
    private BitmapConfig() {
    }

    public enum Config {
        RGB_565(Bitmap.Config.RGB_565), ARGB_8888(Bitmap.Config.ARGB_8888);

        final Bitmap.Config bitmapConfig;

        Config(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
        }
    }
}
