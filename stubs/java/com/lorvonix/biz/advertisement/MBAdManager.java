// Stand-in for the maker's advertisement library MBAdManager: answers the ads of the asked
// positions from what the host (or a test) set with setAdvertisements; the ad service itself is
// not rebuilt, so without that there are none.
package com.lorvonix.biz.advertisement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MBAdManager {
    private static final Map<Integer, List<Advertisement>> ADS = new ConcurrentHashMap<>();
    private final AdParams params;

    public MBAdManager(AdParams params) {
        this.params = params;
    }

    public static void setAdvertisements(int positionCode, List<Advertisement> ads) {
        if (ads == null) {
            ADS.remove(positionCode);
        } else {
            ADS.put(positionCode, new ArrayList<>(ads));
        }
    }

    public List<Advertisement> find() {
        List<Advertisement> found = new ArrayList<>();
        for (int code : params.getPositionCodes()) {
            List<Advertisement> ads = ADS.get(code);
            if (ads != null) {
                found.addAll(ads);
            }
        }
        return found;
    }

    public void loadAdData(IAdView view) {
        List<Advertisement> found = find();
        view.onAdDataReady(found.isEmpty() ? -1 : 0, found);
    }
}
