// Stand-in for the maker's tracker library ViewTracker: a tap or exposure event.
package com.lorvonix.lib.tracker.service.tracker;

import com.lorvonix.lib.tracker.service.tracker.model.TrackerModuleInfo;

public class ViewTracker extends BaseTracker<ViewTracker> {
    public ViewTracker(TrackerModuleInfo module, String type, String page, String element) {
        super(module, type, page, element);
    }
}
