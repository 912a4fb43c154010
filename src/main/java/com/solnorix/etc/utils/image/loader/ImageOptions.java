/*
 * Immutable set of image load settings, built only through Builder: placeholder and error
 * resources, an optional size, cross-fade, cache skipping, a disk cache code and a bitmap config
 * code. DefaultImageLoader treats resources of 0 as unset, maps disk codes 1 to 3 to cache
 * strategies with any other code meaning RESULT, and maps bitmap code 1 to ARGB_8888 with any
 * other code meaning RGB_565.
 */
package com.solnorix.etc.utils.image.loader;

public class ImageOptions {

    private int placeholderRes;
    private int errorRes;
    /**
     * Null means no size is requested.
     */
    private Size size;
    private boolean crossFade;
    private boolean skipCache;
    private int diskCacheStrategy;
    private int bitmapConfig;

    /**
     * Each builder field is copied, so later builder changes don't affect a built instance and one
     * builder can build several.
     */
    private ImageOptions(Builder builder) {
        placeholderRes = builder.placeholderRes;
        errorRes       = builder.errorRes;
        size           = builder.size;
        crossFade      = builder.crossFade;
        skipCache      = builder.skipCache;
        diskCacheStrategy = builder.diskCacheStrategy;
        bitmapConfig = builder.bitmapConfig;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public int getErrorRes() {
        return errorRes;
    }

    public Size getSize() {
        return size;
    }

    public boolean isCrossFade() {
        return crossFade;
    }

    public boolean isSkipCache() {
        return skipCache;
    }

    public int getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public int getBitmapConfig() {
        return bitmapConfig;
    }

    public static final class Builder {
        private int placeholderRes;
        private int errorRes;
        private Size size;
        /**
         * Builder defaults: resources 0, no size, no cross-fade, no cache skipping, disk code 0
         * and bitmap code 0.
         */
        private boolean crossFade = false;
        private boolean skipCache = false;
        private int diskCacheStrategy;
        private int bitmapConfig = 0;

        public Builder setPlaceholderRes(int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

        public Builder setErrorRes(int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        public Builder setCrossFade(boolean crossFade) {
            this.crossFade = crossFade;
            return this;
        }

        /**
         * Each call replaces any earlier size.
         */
        public Builder setSize(int width, int height) {
            this.size = new Size(width, height);
            return this;
        }

        public Builder setDiskCacheStrategy(int diskCacheStrategy) {
            this.diskCacheStrategy = diskCacheStrategy;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }


    /**
     * Its constructor is private, and in this code only Builder.setSize creates one.
     */
    public static final class Size {
        private int width = 0;
        private int height = 0;

        private Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }
}
