// Stand-in for the maker's tracker library PVTracker: a page view, or a page stay with its duration.
package com.lorvonix.lib.tracker.service.tracker;

import com.lorvonix.lib.tracker.service.tracker.model.TrackerModuleInfo;

public class PVTracker extends BaseTracker<PVTracker> {
    public PVTracker(TrackerModuleInfo module, String page, long durationMs) {
        super(module, durationMs < 0 ? "pv" : "pv_duration", page, null);
        if (durationMs >= 0) {
            params.put("duration", durationMs);
        }
    }

    public PVTracker referSpm(String referSpm) {
        params.put("refer_spm", referSpm);
        return this;
    }
}
