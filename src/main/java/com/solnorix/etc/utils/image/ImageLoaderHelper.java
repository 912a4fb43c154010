/*
 * Static entry points that turn a URL and an ImageView into a load request on the
 * ImageLoaderManager singleton. display passes no options, so the active loader applies its own
 * defaults. The other display methods pass either caller-given options or options built here with
 * disk cache strategy 0 and cross-fade, some of them also with a placeholder resource. init
 * installs a replacement loader and then calls release on whichever loader is active. The display
 * methods work without init because the manager starts with a DefaultImageLoader.
 */
package com.solnorix.etc.utils.image;

import android.content.Context;
import android.widget.ImageView;

import com.solnorix.etc.utils.image.core.BaseImageLoader;
import com.solnorix.etc.utils.image.core.ImageLoadCallback;
import com.solnorix.etc.utils.image.core.ImageLoaderManager;
import com.solnorix.etc.utils.image.core.ImageOptions;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 图片加载工具类
 *
 * 使用方式：
 * 1. 常规图片（占位图）
 *    ImageLoaderHelper.display(url, imageView)
 *
 * 2. 广告类图片（占位图）
 *    ImageLoaderHelper.displayAdv(url, imageView)
 *
 * 3. 不带占位图的普通图片
 *    ImageLoaderHelper.displayPlain(url, imageView)
 *
 * 4. 加载结果回调
 *    ImageLoaderHelper.displayWithCallback(url, imageView, callback)
 */
public final class ImageLoaderHelper {

    /**
     * 带占位图的配置
     */
    public static ImageOptions placeholderOptions (int imageRes) {
        // The same resource serves as both the placeholder and the error image. Strategy 0 falls
        // to the default branch in DefaultImageLoader, which maps it to RESULT disk caching.
        return new ImageOptions.Builder()
                .setPlaceholderRes(imageRes)
                .setErrorRes(imageRes)
                .setDiskCacheStrategy(0)
                .setCrossFade(true)
                .build();
    }

    public static ImageOptions defaultOptions() {
        return new ImageOptions.Builder()
                .setDiskCacheStrategy(0)
                .setCrossFade(true)
                .build();
    }

    public static void display(String url, ImageView imageView) {
        // No options are passed here, so BaseImageLoader.load substitutes its default options,
        // which use the color_999999 resource as placeholder and error image rather than none.
        ImageLoaderManager.getInstance().load(imageView, url);
    }

    public static void displayWithOptions(String url, ImageView imageView, ImageOptions imageOptions) {
        ImageLoaderManager.getInstance().loadWithOptions(imageView, url, imageOptions);
    }


    /*
     * 广告图
     */
    public static void displayAdv(String url, ImageView imageView) {
        displayWithOptions(url, imageView, placeholderOptions(R.drawable.default_adv_bg));
    }

    /**
     * 原始图片
     */
    public static void displayPlain(String url, ImageView imageView) {
        displayWithOptions(url, imageView, defaultOptions());
    }

    public static void displayWithCallback(String url, ImageView imageView, ImageLoadCallback imageLoadCallback) {
        ImageLoaderManager.getInstance().loadWithCallback(imageView, url, defaultOptions(), imageLoadCallback);
    }


    /**
     * 不带大小限制的配置
     */
    public static ImageOptions originalSizeOptions(int imageRes) {
        // Same as placeholderOptions, but it also passes Integer.MIN_VALUE for width and height,
        // which DefaultImageLoader forwards unchanged to the library's size call.
        return new ImageOptions.Builder()
                .setPlaceholderRes(imageRes)
                .setErrorRes(imageRes)
                .setDiskCacheStrategy(0)
                .setCrossFade(true)
                .setSize(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .build();
    }

    private static ImageOptions cachedOptions;

    /**
     * 获取带原始尺寸配置
     */
    public static ImageOptions sharedOptions(int imageRes) {
        // The options are built only on the first call, and every later call returns that same
        // instance, so the imageRes given on the first call stays in effect.
        if (cachedOptions == null) {
            cachedOptions = new ImageOptions.Builder()
                    .setPlaceholderRes(imageRes)
                    .setErrorRes(imageRes)
                    .setDiskCacheStrategy(0)
                    .setCrossFade(true)
                    .setSize(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .build();
        }
        return cachedOptions;
    }

    /**
     * 加载OBU图片，默认加载占位图
     */
    public static void displayLoading(String url, ImageView imageView) {
        ImageLoaderManager.getInstance().loadWithOptions(imageView, url,
                sharedOptions(R.drawable.obu_loading_default_bg));
    }

    public static void init(Context context, BaseImageLoader baseImageLoader) {
        if (baseImageLoader != null) {
            ImageLoaderManager.getInstance().setLoader(baseImageLoader);
        }
        ImageLoaderManager.getInstance().release(context);

    }

}
