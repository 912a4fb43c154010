// Stand-in for the maker's advert library AdvertVisibilityCallback: the banner turned visible or hidden.
package com.lorvonix.lib.advert.view;

public interface AdvertVisibilityCallback {
    void onVisible();

    void onInVisible();
}
