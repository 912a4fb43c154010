/*
 * Lazily created, process-wide singleton that holds the active loader and forwards every load and
 * init call to it. It starts with a DefaultImageLoader, and setLoader can swap the loader at any
 * time.
 */
package com.solnorix.etc.utils.image.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * 统一的图片加载管理
 **/
public class ImageLoaderManager implements ImageLoaderInitializer {

    private BaseImageLoader loader;

    /**
     * volatile together with the double-checked lock in getInstance, so threads racing on first
     * use still create only one instance.
     */
    private static volatile ImageLoaderManager instance;

    public static ImageLoaderManager getInstance() {
        if(instance == null){
            synchronized (ImageLoaderManager.class){
                if(instance == null){
                    instance = new ImageLoaderManager();
                }
            }
        }
        return instance;
    }

    private ImageLoaderManager() {
        loader = new DefaultImageLoader();
    }

    /**
     * Null is accepted; after that, every call on this manager does nothing until a loader is set
     * again.
     */
    public void setLoader(BaseImageLoader loader) {
        this.loader = loader;
    }

    public void loadWithCallback(ImageView imageView, String url, ImageOptions options, ImageLoadCallback callback){
        if(loader!=null){
            loader.loadWithCallback(imageView,url,options,callback);
        }
    }

    public void loadWithOptions(ImageView imageView, String url, ImageOptions options){
        if(loader!=null){
            loader.loadWithOptions(imageView,url,options);
        }
    }

    /**
     * Passes no options, so the loader's own defaults apply.
     */
    public void load(ImageView imageView,String url){
        if(loader!=null){
            loader.loadDefault(imageView,url);
        }
    }

    @Override
    public void init(Context context) {
        if(loader!=null){
            loader.init(context);
        }
    }
}
