// Stand-in for the maker's image loader ImageRequest: loads a picture from a URL (http, file,
// content, resource) or a file path, decodes it in the chosen pixel format and size, keeps it in
// a memory cache unless told not to, and puts it into a view (placeholder first, error picture on
// failure) or hands it back synchronously.
package com.lorvonix.lib.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageRequest {
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The latest URL asked for each view, so an older load finishing late is dropped. */
    private static final Map<ImageView, String> LATEST = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private ImageRequest() {
    }

    public enum DiskCacheStrategy {
        NONE, SOURCE, RESULT, ALL
    }

    public static final class Builder {
        private final Context context;
        private String url;
        private int placeHolder;
        private int errorPlaceHolder;
        private boolean skipCache;
        private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.RESULT;
        private int width;
        private int height;
        private BitmapConfig.Config bitmapConfig = BitmapConfig.Config.ARGB_8888;
        private boolean crossFade;
        private ImageLoadListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder load(String url) {
            this.url = url;
            return this;
        }

        public Builder placeHolder(int resId) {
            placeHolder = resId;
            return this;
        }

        public Builder errorPlaceHolder(int resId) {
            errorPlaceHolder = resId;
            return this;
        }

        public Builder skipCache() {
            skipCache = true;
            return this;
        }

        /** Only NONE changes anything here: nothing is cached then. */
        public Builder diskCacheStrategy(DiskCacheStrategy strategy) {
            diskCacheStrategy = strategy;
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder bitmapConfig(BitmapConfig.Config config) {
            bitmapConfig = config;
            return this;
        }

        public Builder crossFade() {
            crossFade = true;
            return this;
        }

        public Builder loadListener(ImageLoadListener listener) {
            this.listener = listener;
            return this;
        }

        private boolean cached() {
            return !skipCache && diskCacheStrategy != DiskCacheStrategy.NONE;
        }

        private String key() {
            return url + "|" + width + "x" + height + "|" + bitmapConfig;
        }

        /** Blocks; null when the picture can't be loaded. */
        public Bitmap loadBitmapSync() {
            if (url == null || url.isEmpty()) {
                return null;
            }
            if (cached()) {
                Bitmap hit = MEMORY.get(key());
                if (hit != null) {
                    return hit;
                }
            }
            Bitmap bitmap;
            try (InputStream in = open()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = bitmapConfig.bitmapConfig;
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                return null;
            }
            if (bitmap != null && width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            if (bitmap != null && cached()) {
                MEMORY.put(key(), bitmap);
            }
            return bitmap;
        }

        private InputStream open() throws Exception {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                return connection.getInputStream();
            }
            if (scheme == null) {
                return new FileInputStream(url);
            }
            return context.getContentResolver().openInputStream(uri);
        }

        public void into(final ImageView view) {
            if (placeHolder != 0) {
                view.setImageResource(placeHolder);
            }
            LATEST.put(view, url);
            final String requested = url;
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = loadBitmapSync();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (requested != null && !requested.equals(LATEST.get(view))) {
                                return;
                            }
                            if (bitmap == null) {
                                if (errorPlaceHolder != 0) {
                                    view.setImageResource(errorPlaceHolder);
                                }
                                if (listener != null) {
                                    listener.onError();
                                }
                                return;
                            }
                            view.setImageBitmap(bitmap);
                            if (crossFade) {
                                view.setAlpha(0f);
                                view.animate().alpha(1f).setDuration(200).start();
                            }
                            if (listener != null) {
                                listener.onCompleted();
                            }
                        }
                    });
                }
            });
        }
    }
}
