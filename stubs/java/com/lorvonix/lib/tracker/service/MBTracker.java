// Stand-in for the maker's tracker library MBTracker: starts events of a module (logged only).
package com.lorvonix.lib.tracker.service;

import com.lorvonix.lib.tracker.service.tracker.ErrorTracker;
import com.lorvonix.lib.tracker.service.tracker.PVTracker;
import com.lorvonix.lib.tracker.service.tracker.ViewTracker;
import com.lorvonix.lib.tracker.service.tracker.model.TrackerModuleInfo;

public final class MBTracker {
    private final TrackerModuleInfo module;

    private MBTracker(TrackerModuleInfo module) {
        this.module = module;
    }

    public static MBTracker create(TrackerModuleInfo module) {
        return new MBTracker(module);
    }

    public ViewTracker tap(String page, String element) {
        return new ViewTracker(module, "tap", page, element);
    }

    public ViewTracker exposure(String page, String element) {
        return new ViewTracker(module, "exposure", page, element);
    }

    public PVTracker pv(String page) {
        return new PVTracker(module, page, -1);
    }

    public PVTracker pvDuration(String page, long durationMs) {
        return new PVTracker(module, page, Math.max(0, durationMs));
    }

    public ErrorTracker error(String tag, String action, String message) {
        return new ErrorTracker(module, tag, action, message);
    }
}
