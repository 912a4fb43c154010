// Stand-in for the host's AnalyticsTracker: forwards to Analytics (log only, nothing sent).
package com.solnorix.analytics;

public final class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String trackCode, String trackValue) {
        Analytics.getInstance().trackEvent(trackCode, trackValue);
    }

    public void trackEvent(String trackCode, String trackValue, String refer, Object target) {
        Analytics.getInstance().trackEvent(trackCode, trackValue, refer, target);
    }
}
