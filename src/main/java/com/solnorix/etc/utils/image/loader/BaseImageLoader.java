/*
 * Abstract base for loaders. Its final public entry points take the Context from the ImageView and
 * use default options when none are given, then call the subclass's loadInto or loadWithCallback
 * from ImageLoaderDelegate. The defaults are built lazily, once per loader instance.
 */
package com.solnorix.etc.utils.image.loader;

import android.content.Context;
import android.widget.ImageView;

import com.solnorix.phantom.plugin.etc.R;

/**
 * 图片加载器基类，补全context与默认options后交给具体实现加载，T为具体的请求类型
 */
public abstract class BaseImageLoader<T> implements ImageLoaderDelegate{

    /**
     * A null view gives a null context, which DefaultImageLoader replaces with the application
     * context.
     */
    private Context resolveContext(ImageView imageView) {
        return imageView == null ? null : imageView.getContext();
    }
    private ImageOptions resolveOptions(ImageOptions options) {
        return options == null ? getDefaultOptions() : options;
    }

    /**
     * Options that arrive through the final methods below are never null, so in practice this
     * check guards the ImageView.
     */
    boolean canLoad(ImageView imageView, ImageOptions options) {

        return imageView != null && options != null;
    }

    private ImageOptions defaultOptions;

    /**
     * Grey colour as placeholder and error, disk cache code 0 and cross-fade; creation is not
     * synchronized.
     */
    public final ImageOptions getDefaultOptions(){
        if(defaultOptions==null){
            defaultOptions = new ImageOptions.Builder()
                    .setPlaceholderRes(R.color.color_999999)
                    .setErrorRes(R.color.color_999999)
                    .setDiskCacheStrategy(0)
                    .setCrossFade(true)
                    .build();
        }
        return defaultOptions;
    }

    public final void loadWithCallback(ImageView imageView, String url, ImageOptions options, ImageLoadCallback callback) {
        loadWithCallback(imageView, url, resolveContext(imageView),  resolveOptions(options), callback);
    }

    public final void loadWithOptions(ImageView imageView, String url, ImageOptions options) {
        loadInto(imageView, url, resolveContext(imageView), resolveOptions(options));
    }

    public final void loadDefault(ImageView imageView, String url) {
        loadInto(imageView, url, resolveContext(imageView), resolveOptions(null));
    }

}
