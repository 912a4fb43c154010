// Stand-in for the maker's image loader ImageLoader: starts a request.
package com.lorvonix.lib.loader;

import android.content.Context;

public final class ImageLoader {
    private ImageLoader() {
    }

    public static ImageRequest.Builder with(Context context) {
        return new ImageRequest.Builder(context);
    }
}
