package com.solnorix.etc.utils.image.core;

import android.content.Context;

/**
 * 图片加载生命周期接口
 */
public interface ImageLifecycle {

    /**
     * 释放图片加载的生命周期
     * @param context 上下文
     */
    void release(Context context);
}
