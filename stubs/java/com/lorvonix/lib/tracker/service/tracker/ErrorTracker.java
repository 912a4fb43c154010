// Stand-in for the maker's tracker library: an error event (tag, action, message).
package com.lorvonix.lib.tracker.service.tracker;

import com.lorvonix.lib.tracker.service.tracker.model.TrackerModuleInfo;

public class ErrorTracker extends BaseTracker<ErrorTracker> {
    public ErrorTracker(TrackerModuleInfo module, String tag, String action, String message) {
        super(module, "error", tag, action);
        params.put("message", message);
    }
}
