// Stand-in for the maker's tracker library TrackHelper: times a page render from start to end
// (logged only).
package com.lorvonix.lib.tracker.service.pub;

import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TrackHelper {
    private static final Map<String, TimeCost> RUNNING = new ConcurrentHashMap<>();

    private TrackHelper() {
    }

    public static final class TimeCost {
        private final String uuid = UUID.randomUUID().toString();
        private final String scenario;
        private final long startedAt = SystemClock.elapsedRealtime();

        private TimeCost(String scenario) {
            this.scenario = scenario;
        }

        public String getUuid() {
            return uuid;
        }
    }

    @SafeVarargs
    public static TimeCost trackCommonTimeCostPageRenderStart(String scenario, Map<String, Object>... params) {
        TimeCost cost = new TimeCost(scenario);
        RUNNING.put(cost.uuid, cost);
        return cost;
    }

    @SafeVarargs
    public static void trackCommonTimeCostEnd(String uuid, Map<String, Object>... params) {
        TimeCost cost = uuid == null ? null : RUNNING.remove(uuid);
        if (cost != null) {
            Log.d("MBTracker", "render " + cost.scenario + " " + (SystemClock.elapsedRealtime() - cost.startedAt) + " ms");
        }
    }
}
