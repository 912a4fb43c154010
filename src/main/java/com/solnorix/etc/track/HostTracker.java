/*
 * Defines an Analytics subclass whose lifecycle and event overrides all have empty bodies, so
 * events sent through an instance go nowhere. It also holds a process-wide "from" value.
 */
package com.solnorix.etc.track;

import android.app.Activity;
import android.content.Context;

import com.solnorix.analytics.Analytics;

import java.util.HashMap;

public class HostTracker extends Analytics {

    public static final String ETC_KEY = "etckey";

    /**
     * This field is static, so every caller shares one value. It starts as "1" until setFrom
     * replaces it, with no null check and no synchronization.
     */
    private static String sFrom = "1";

    private static final String TAG = "HostTracker";

    public static void setFrom(String from) {
        sFrom = from;
    }

    public static String getFrom() {
        return sFrom;
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void trackEvent(String trackCode, String trackValue, String refer, Object target) {

    }

    @Override
    public void trackEvent2BI(String trackCode, String trackModel, HashMap<String, Object> extraMap) {

    }

    @Override
    public void trackEvent(String trackCode, String trackValue, HashMap<String, Object> extraMap) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }
}
