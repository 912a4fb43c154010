package com.solnorix.etc.utils.image.core;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载代理接口
 */
interface ImageLoaderDelegate extends ImageLifecycle{

    /**
     * 加载图片
     *
     * @param imageView   目标 ImageView
     * @param uri         图片地址
     * @param context     应用/组件 Context
     * @param imageOptions 请求配置
     */
    void loadInto(ImageView imageView, String uri, Context context, ImageOptions imageOptions);

    /**
     * 带回调的加载
     */
    void loadIntoWithCallback(ImageView imageView, String uri, Context context, ImageOptions imageOptions,
                              ImageLoadCallback imageLoadCallback);
}
