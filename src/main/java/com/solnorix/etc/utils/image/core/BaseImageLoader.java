/*
 * Template for loaders: the three public final load methods take the context from the ImageView,
 * replace null options with lazily built defaults, and hand off to the subclass's loadInto or
 * loadIntoWithCallback. canLoad is the shared guard that subclasses check before starting a
 * request.
 */
package com.solnorix.etc.utils.image.core;

import android.content.Context;
import android.widget.ImageView;

import com.solnorix.phantom.plugin.etc.R;

/**
 * 图片加载器基类
 *
 * 采用模板模式，子类实现具体加载逻辑
 */
public abstract class BaseImageLoader<T> implements ImageLoaderDelegate{

    // 默认配置
    private ImageOptions defaultOptions;

    /**
     * 获取默认配置
     */
    public final ImageOptions getDefaultOptions() {
        // Created once per loader instance on first use, with the color_999999 resource as both
        // placeholder and error image.
        if (defaultOptions == null) {
            defaultOptions = new ImageOptions.Builder()
                    .setPlaceholderRes(R.color.color_999999)
                    .setErrorRes(R.color.color_999999)
                    .setDiskCacheStrategy(0)
                    .setCrossFade(true)
                    .build();
        }
        return defaultOptions;
    }

    private ImageOptions resolveOptions(ImageOptions options) {
        return options == null ? getDefaultOptions() : options;
    }

    /**
     * 获取 ImageView 的 Context
     */
    private Context contextOf(ImageView view) {
        // A null view gives a null context, which DefaultImageLoader replaces with the application
        // context.
        return view == null ? null : view.getContext();
    }

    public final void loadWithCallback(ImageView imageView, String url, ImageOptions options, ImageLoadCallback callback) {
        loadIntoWithCallback(imageView, url, contextOf(imageView), resolveOptions(options), callback);
    }

    public final void loadWithOptions(ImageView imageView, String url, ImageOptions options) {
        loadInto(imageView, url, contextOf(imageView), resolveOptions(options));
    }

    public final void load(ImageView imageView, String url) {
        loadInto(imageView, url, contextOf(imageView), resolveOptions(null));
    }

    /**
     * 检查是否可以加载
     */
    boolean canLoad(ImageView imageView, ImageOptions options) {
        return imageView != null && options != null;
    }
}
