// Stand-in for the maker's image loader ImageLoadListener: told when a load into a view ends.
package com.lorvonix.lib.loader;

public interface ImageLoadListener {
    void onCompleted();

    void onError();
}
