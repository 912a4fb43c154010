/*
 * Sends the given name as the value of an "etc_data" event through the shared Analytics instance.
 */
package com.solnorix.etc.track;

import com.solnorix.analytics.Analytics;

public class EtcTrackHelper {
    public static void track(String mbTraceName) {
        Analytics.getInstance().trackEvent("etc_data", mbTraceName);
    }
}
