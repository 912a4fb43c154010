/*
 * Preset ImageOptions factories plus thin wrappers that hand a URL and an ImageView to the
 * ImageLoaderManager singleton, which forwards them to its current loader. The presets differ
 * mainly in their placeholder and error resource and in whether a size is set; every preset uses
 * disk cache code 0 and cross-fade. init should run before any loads, so that a custom loader
 * replaces the default and is the one initialized. One static field caches a single options object
 * for loading icons.
 */
package com.solnorix.etc.utils.image;

import android.content.Context;
import android.widget.ImageView;

import com.solnorix.etc.utils.image.loader.BaseImageLoader;
import com.solnorix.etc.utils.image.loader.ImageLoadCallback;
import com.solnorix.etc.utils.image.loader.ImageLoaderManager;
import com.solnorix.etc.utils.image.loader.ImageOptions;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 图片加载的便捷入口，提供常用的默认options
 */
public final class ImageLoadHelper {

    /**
     * The same resource serves as placeholder and error image; disk cache code 0 falls to the
     * RESULT default in DefaultImageLoader's switch.
     */
    public static ImageOptions buildOptions(int errorResource) {
        ImageOptions options = new ImageOptions.Builder()
                .setPlaceholderRes(errorResource)
                .setErrorRes(errorResource)
                .setDiskCacheStrategy(0)
                .setCrossFade(true)
                .build();
        return options;
    }

    /**
     * Placeholder and error stay 0, so DefaultImageLoader sets neither on the request.
     */
    public static ImageOptions buildDefaultOptions() {
        ImageOptions options = new ImageOptions.Builder()
                .setDiskCacheStrategy(0)
                .setCrossFade(true)
                .build();
        return options;
    }

    /**
     * Passes no options, so BaseImageLoader substitutes its grey-colour defaults. loadDefault
     * below passes options without placeholders instead.
     */
    public static void load(String url, ImageView imageView) {
        ImageLoaderManager.getInstance().load(imageView, url);
    }

    public static void loadWithOptions(String url, ImageView imageView, ImageOptions options) {
        ImageLoaderManager.getInstance().loadWithOptions(imageView, url, options);
    }

    public static void loadAdv(String url, ImageView imageView) {
        loadWithOptions(url, imageView, buildOptions(R.drawable.default_adv_bg));
    }

    /**
     * Non-null options are passed, so the loader's grey placeholder defaults are not used here.
     */
    public static void loadDefault(String url, ImageView imageView) {
        loadWithOptions(url, imageView, buildDefaultOptions());
    }

    public static void loadWithCallback(String url, ImageView imageView, ImageLoadCallback callback) {
        ImageLoaderManager.getInstance().loadWithCallback(imageView, url, buildDefaultOptions(), callback);
    }

    /**
     * A null loader keeps whatever loader the manager already holds (a DefaultImageLoader at
     * first). The loader is set before init so that the new loader is the one initialized.
     */
    public static void init(Context context, BaseImageLoader loader) {
        if (loader != null) {
            ImageLoaderManager.getInstance().setLoader(loader);
        }
        ImageLoaderManager.getInstance().init(context);
    }

    /**
     * Same as buildOptions plus a size of Integer.MIN_VALUE for both width and height, which
     * DefaultImageLoader passes unchanged to the request builder.
     */
    public static ImageOptions buildOptionsWithBounds(int errorResource) {
        ImageOptions options = new ImageOptions.Builder()
                .setPlaceholderRes(errorResource)
                .setErrorRes(errorResource)
                .setDiskCacheStrategy(0)
                .setCrossFade(true)
                .setSize(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .build();
        return options;
    }

    /**
     * 只在首次调用时按传入的资源创建，之后一直复用
     */
    private static ImageOptions cachedOptions;

    /**
     * Lazy and unsynchronized. For example, if getCachedOptions(A) runs first, a later loadLoading
     * still gets placeholder A rather than obu_loading_default_bg.
     */
    public static ImageOptions getCachedOptions(int errorResource) {
        if (null == cachedOptions) {
            cachedOptions = new ImageOptions.Builder()
                    .setPlaceholderRes(errorResource)
                    .setErrorRes(errorResource)
                    .setDiskCacheStrategy(0)
                    .setCrossFade(true)
                    .setSize(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .build();
        }
        return cachedOptions;
    }

    /**
     * 加载loading图标
     */
    public static void loadLoading(String url, ImageView imageView) {
        ImageLoaderManager.getInstance().loadWithOptions(imageView, url, getCachedOptions(R.drawable.obu_loading_default_bg));
    }

}
