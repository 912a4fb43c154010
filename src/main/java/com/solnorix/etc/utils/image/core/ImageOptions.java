/*
 * Immutable bundle of load settings that loaders read through getters. Values are set only through
 * Builder, and build copies the Builder's fields into a new ImageOptions, so later Builder changes
 * do not affect options already built.
 */
package com.solnorix.etc.utils.image.core;

/**
 * 图片加载配置
 *
 * 使用建造者模式，灵活配置图片加载参数
 */
public class ImageOptions {
    // 尺寸配置
    public static final class Size {
        // 默认尺寸
        private int width = 0;
        // 默认尺寸
        private int height = 0;
        /**
         * Constructed only by Builder.setSize; DefaultImageLoader passes both values unchanged to
         * the library.
         */
        private Size(int width, int height){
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

    // 占位资源
    private int placeholderRes;
    // 错误资源
    private int errorRes;
    // 尺寸
    private Size size;
    // 是否跳过内存缓存
    private boolean skipCache;
    // 磁盘缓存策略：1=不缓存，2=只缓存原始图片，3=全部缓存，其他=只缓存结果
    private int diskCacheStrategy;
    // 是否淡入
    private boolean crossFade;
    // bitmap颜色格式，0=RGB565，1=ARGB8888
    private int bitmapConfig;

    /**
     * Private, so Builder.build is the only way to create an instance.
     */
    private ImageOptions(Builder builder) {
        this.placeholderRes = builder.placeholderRes;
        this.errorRes = builder.errorRes;
        this.size = builder.size;
        this.crossFade = builder.crossFade;
        this.skipCache = builder.skipCache;
        this.diskCacheStrategy = builder.diskCacheStrategy;
        this.bitmapConfig = builder.bitmapConfig;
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

    /**
     * 建造者
     */
    public static final class Builder {
        /**
         * Fields left unset stay 0 or false, which under DefaultImageLoader's mapping means no
         * placeholder or error resource, no size, RESULT disk caching, RGB_565 and no cross-fade.
         */
        private int placeholderRes;
        private int errorRes;
        private Size size;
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

        public Builder setSize(int width, int height) {
            // Each call replaces the Size, so only the last width and height are kept.
            this.size = new Size(width, height);
            return this;
        }

        public Builder setDiskCacheStrategy(int diskCacheStrategy) {
            this.diskCacheStrategy = diskCacheStrategy;
            return this;
        }

        /**
         * build can be called more than once; each call returns a new ImageOptions holding the
         * Builder's current values.
         */
        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
