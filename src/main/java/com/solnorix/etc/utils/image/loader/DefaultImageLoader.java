/*
 * Concrete loader that turns ImageOptions into an ImageRequest.Builder and then either loads
 * straight into an ImageView or fetches a Bitmap on a background thread and reports it on the main
 * thread. buildRequest is the single translation step shared by both paths, and it leaves option
 * fields set to 0 or false off the builder. init does nothing, so the loader can be used as soon
 * as it is constructed.
 */
package com.solnorix.etc.utils.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solnorix.async.AsyncTaskUtils;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.Logger;
import com.solnorix.utils.MainThread;
import com.lorvonix.lib.loader.BitmapConfig;
import com.lorvonix.lib.loader.ImageLoader;
import com.lorvonix.lib.loader.ImageRequest;

/**
 * 基于com.ymm.lib.loader的默认实现
 */
public class DefaultImageLoader extends BaseImageLoader<ImageRequest.Builder> {
    /**
     * A null context falls back to AppContext. Null options return the bare builder, so only the
     * library's own defaults apply.
     */
    public ImageRequest.Builder buildRequest(Context context, ImageOptions options) {
        ImageRequest.Builder builder;
        if (context != null) {
            builder = ImageLoader.with(context);
        } else {
            builder = ImageLoader.with(AppContext.getContext());
        }
        if (options != null) {
            int placeholderRes = options.getPlaceholderRes();
            if (placeholderRes != 0) {
                //为0时不设置
                builder.placeHolder(placeholderRes);
            }
            int errorRes = options.getErrorRes();
            if (errorRes != 0) {
                //为0时不设置
                builder.errorPlaceHolder(errorRes);
            }
            if (options.isSkipCache()) {
                builder.skipCache();
            }

            //1、2、3分别对应NONE、SOURCE、ALL，其余取RESULT
            ImageRequest.DiskCacheStrategy diskCacheStrategy = ImageRequest.DiskCacheStrategy.RESULT;
            // Code 0, used by every ImageLoadHelper preset and by BaseImageLoader's defaults,
            // takes the RESULT default.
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
                    //do nothing
            }
            builder.diskCacheStrategy(diskCacheStrategy);

            // The size is set only when the options carry one, and its values are passed
            // unchanged.
            ImageOptions.Size size = options.getSize();
            if (size != null) {
                builder.size(size.getWidth(), size.getHeight());
            }
            // Any code other than 1, including the builder's default of 0, gives RGB_565; 1 gives
            // ARGB_8888.
            BitmapConfig.Config bitmapConfig = BitmapConfig.Config.RGB_565;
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
    public void loadWithCallback(final ImageView imageView, final String url, final Context context, final ImageOptions options, final ImageLoadCallback callback) {
        Logger.logInfo("ImageLoader", DefaultImageLoader.class.getName());
        // When canLoad fails, nothing is loaded and the callback is never called.
        if (canLoad(imageView, options)) {
            AsyncTaskUtils.executeRunnableAsync(new Runnable() {
                @Override
                public void run() {
                    // This load blocks until the bitmap is ready, which is why it runs inside the
                    // background runnable.
                    final Bitmap bitmap = buildRequest(context, options).load(url).loadBitmapSync();
                    // With no callback, the bitmap is still fetched and then dropped.
                    if (callback != null) {
                        // Delivery moves to the main thread so that callbacks can touch views; a
                        // null bitmap counts as a failure.
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if(bitmap==null){
                                    callback.onLoadFailed();
                                }else {
                                    callback.onLoadSuccess( imageView,bitmap);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void loadInto(ImageView imageView, String url, Context context, ImageOptions options) {
        Logger.logWarning("ImageLoader", DefaultImageLoader.class.getName());

        if (canLoad(imageView, options)) {
            // The tag is cleared before the request and set to the url afterwards. After the call,
            // the view's tag holds the last URL requested through this method, and any other tag
            // stored on the view is replaced.
            imageView.setTag(null);
            buildRequest(context, options).load(url).into(imageView);
            imageView.setTag(url);
        }
    }

    /**
     * No setup is needed for this loader.
     */
    @Override
    public void init(Context context) {
    }

}
