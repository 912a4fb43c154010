// Stand-in for the maker's advertisement library IAdView: a view that loads and shows ads.
package com.lorvonix.biz.advertisement;

import java.util.List;

public interface IAdView {
    void setAdParams(AdParams adParams);

    MBAdManager getAdManager();

    void refresh();

    /** code 0 with the ads found, -1 when there are none. */
    void onAdDataReady(int code, List<Advertisement> list);
}
