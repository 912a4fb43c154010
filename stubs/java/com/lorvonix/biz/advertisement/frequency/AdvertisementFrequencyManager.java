// Stand-in for the maker's advertisement library AdvertisementFrequencyManager: counts how often
// each ad position was shown in this process.
package com.lorvonix.biz.advertisement.frequency;

import com.lorvonix.biz.advertisement.Advertisement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdvertisementFrequencyManager {
    private static final AdvertisementFrequencyManager INSTANCE = new AdvertisementFrequencyManager();
    private final Map<Integer, Integer> views = new ConcurrentHashMap<>();

    private AdvertisementFrequencyManager() {
    }

    public static AdvertisementFrequencyManager getInstance() {
        return INSTANCE;
    }

    public void reportViewPosition(Advertisement advertisement) {
        views.merge(advertisement.getPositionCode(), 1, Integer::sum);
    }

    public int getViewCount(int positionCode) {
        Integer count = views.get(positionCode);
        return count == null ? 0 : count;
    }
}
