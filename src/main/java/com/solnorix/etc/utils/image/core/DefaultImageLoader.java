/*
 * Translates ImageOptions into a request on the ImageLoader library and runs it. loadInto hands
 * the request straight to the view. loadIntoWithCallback instead fetches a Bitmap synchronously on
 * a background thread and reports it on the main thread. Both build the request through
 * buildRequest and do no work when canLoad rejects the view or the options.
 */
package com.solnorix.etc.utils.image.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solnorix.async.AsyncTaskUtils;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.AppLog;
import com.solnorix.utils.MainThread;
import com.lorvonix.lib.loader.BitmapConfig;
import com.lorvonix.lib.loader.ImageLoader;
import com.lorvonix.lib.loader.ImageRequest;

/**
 * 图片加载器
 *
 * 基于 ImageLoader 库实现
 */
public class DefaultImageLoader extends BaseImageLoader<ImageRequest.Builder>{

    /**
     * 构建 ImageRequest.Builder
     *
     * @param context        应用/组件 Context
     * @param options 请求配置
     */
    public ImageRequest.Builder buildRequest(Context context, ImageOptions options) {
        // Falls back to the application context when no context is given.
        ImageRequest.Builder builder = context != null ? ImageLoader.with(context) : ImageLoader.with(AppContext.getContext());
        if (options != null) {
            int placeholderRes = options.getPlaceholderRes();
            // Zero means unset: the Builder leaves both resource fields at 0, so in that case no
            // placeholder or error image is applied.
            if (placeholderRes != 0) {
                builder.placeHolder(placeholderRes);
            }

            int errorRes = options.getErrorRes();
            if (errorRes != 0) {
                builder.errorPlaceHolder(errorRes);
            }

            if (options.isSkipCache()) {
                builder.skipCache();
            }

            ImageRequest.DiskCacheStrategy diskCacheStrategy = ImageRequest.DiskCacheStrategy.RESULT;
            // Strategy 0, which every options object built in this code uses, keeps RESULT, and so
            // does any value outside 1 to 3.
            switch (options.getDiskCacheStrategy()) {
                case 1:
                    diskCacheStrategy = ImageRequest.DiskCacheStrategy.NONE;
                    break;
                case 2:
                    diskCacheStrategy = ImageRequest.DiskCacheStrategy.SOURCE;
                    break;
                case 3:
                    diskCacheStrategy = ImageRequest.DiskCacheStrategy.ALL;
                    break;
                default:
                    break;
            }
            builder.diskCacheStrategy(diskCacheStrategy);

            ImageOptions.Size size = options.getSize();
            if (size != null) {
                builder.size(size.getWidth(), size.getHeight());
            }

            // bitmapConfig: 0=RGB565, 1=ARGB8888
            BitmapConfig.Config bitmapConfig = BitmapConfig.Config.RGB_565;
            // Only 1 selects ARGB_8888; 0, the Builder's default, and any other value give
            // RGB_565.
            if (options.getBitmapConfig() == 1) {
                bitmapConfig = BitmapConfig.Config.ARGB_8888;
            }
            builder.bitmapConfig(bitmapConfig);

            if (options.isCrossFade()) {
                builder.crossFade();
            }
        }
        return builder;
    }

    @Override
    public void loadIntoWithCallback(ImageView v, String uri, Context context, ImageOptions imageOptions, ImageLoadCallback imageLoadCallback) {
        AppLog.d("ImageLoader", DefaultImageLoader.class.getName());
        if (canLoad(v, imageOptions)) {
            // loadBitmapSync blocks, so it runs off the main thread. The bitmap is never set on
            // the view here; it is only handed to onLoadSuccess. If canLoad fails, no callback
            // fires at all.
            AsyncTaskUtils.executeRunnableAsync(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = buildRequest(context, imageOptions)
                            .load(uri).loadBitmapSync();
                    if (imageLoadCallback != null) {
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null result from loadBitmapSync is treated as a failed load.
                                if (bitmap == null) {
                                    imageLoadCallback.onLoadFailed();
                                } else {
                                    imageLoadCallback.onLoadSuccess(v, bitmap);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void loadInto(ImageView v, String uri, Context context, ImageOptions imageOptions) {
        AppLog.i("ImageLoader", DefaultImageLoader.class.getName());
        if (canLoad(v, imageOptions)) {
            // The tag is cleared before the request goes to the library and set to the uri
            // afterwards, so once this returns the view's tag holds the last requested uri.
            v.setTag(null);
            buildRequest(context, imageOptions)
                    .load(uri).into(v);
            v.setTag(uri);
        }
    }

    @Override
    public void release(Context context) {
        // 无需处理
    }
}
