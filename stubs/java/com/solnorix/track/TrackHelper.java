// Stand-in for the host's track helper (com.solnorix.track): forwards to Analytics (log only).
package com.solnorix.track;

import com.solnorix.analytics.Analytics;

public final class TrackHelper {
    private static final TrackHelper INSTANCE = new TrackHelper();

    private TrackHelper() {
    }

    public static TrackHelper getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String trackCode, String trackValue) {
        Analytics.getInstance().trackEvent(trackCode, trackValue);
    }
}
