/*
 * Process-wide holder of the active BaseImageLoader, which forwards each load and release call to
 * that loader. It starts with a DefaultImageLoader, and setLoader replaces it;
 * ImageLoaderHelper.init calls setLoader only for a non-null loader.
 */
package com.solnorix.etc.utils.image.core;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载管理器
 *
 * 单例模式，统一管理图片加载，支持切换不同的加载器实现
 */
public class ImageLoaderManager implements ImageLifecycle{

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ImageLoaderManager instance;

    // 默认加载器
    private BaseImageLoader loader = new DefaultImageLoader();

    /**
     * 获取单例实例（双重检查锁定）
     */
    public static ImageLoaderManager getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderManager.class) {
                if (instance == null) {
                    instance = new ImageLoaderManager();
                }
            }
        }
        return instance;
    }

    private ImageLoaderManager() {}

    /**
     * 设置图片加载器实现（可用于切换不同的图片库）
     *
     * @param loader 自定义的ImageLoader实现
     */
    public void setLoader(BaseImageLoader loader) {
        // A null loader is accepted and turns every later load and release call into a no-op
        // through the null checks below.
        this.loader = loader;
    }

    /**
     * 加载图片并回调
     */
    public void loadWithCallback(ImageView imageView, String url, ImageOptions options, ImageLoadCallback imageLoadCallback) {
        if (loader != null) {
            loader.loadWithCallback(imageView, url, options, imageLoadCallback);
        }
    }

    /**
     * 加载图片
     *
     * @param imageView 目标ImageView
     * @param url 图片URL
     * @param options 图片配置
     */
    public void loadWithOptions(ImageView imageView, String url, ImageOptions options) {
        if (loader != null) {
            loader.loadWithOptions(imageView, url, options);
        }
    }

    public void load(ImageView imageView, String url) {
        if (loader != null) {
            loader.load(imageView, url);
        }
    }

    @Override
    public void release(Context context) {
        if (loader != null) {
            // DefaultImageLoader's release does nothing, so this call only has an effect with a
            // custom loader.
            loader.release(context);
        }
    }
}
