// Stand-in for the host's analytics client: events are written to the log only; nothing is sent
// anywhere. Subclasses (the plug-in's HostTracker) override the hooks.
package com.solnorix.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Analytics {
    private static final String TAG = "Analytics";
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void trackEvent(String trackCode, String trackValue) {
        trackEvent(trackCode, trackValue, null, null);
    }

    public void trackEvent(String trackCode, String trackValue, String refer, Object target) {
        Log.d(TAG, trackCode + " " + trackValue + " " + refer + " " + target);
    }

    public void trackEvent(String trackCode, String trackValue, HashMap<String, Object> extraMap) {
        Log.d(TAG, trackCode + " " + trackValue + " " + extraMap);
    }

    public void trackEvent2BI(String trackCode, String trackModel, HashMap<String, Object> extraMap) {
        Log.d(TAG, "BI " + trackCode + " " + trackModel + " " + extraMap);
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }
}
