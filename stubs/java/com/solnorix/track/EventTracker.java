// Stand-in for the host's EventTracker (com.solnorix.track): forwards to Analytics (log only).
package com.solnorix.track;

import com.solnorix.analytics.Analytics;

public final class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String trackCode, String trackValue) {
        Analytics.getInstance().trackEvent(trackCode, trackValue);
    }
}
