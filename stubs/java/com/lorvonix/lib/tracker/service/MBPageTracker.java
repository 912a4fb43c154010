// Stand-in for the maker's tracker library MBPageTracker: page views of one IPage, the stay
// duration measured from the last page view.
package com.lorvonix.lib.tracker.service;

import android.os.SystemClock;

import com.lorvonix.lib.tracker.service.pub.IPage;
import com.lorvonix.lib.tracker.service.tracker.PVTracker;

public final class MBPageTracker {
    private final IPage page;
    private long shownAt = -1;

    private MBPageTracker(IPage page) {
        this.page = page;
    }

    public static MBPageTracker create(IPage page) {
        return new MBPageTracker(page);
    }

    public PVTracker pv(boolean visible) {
        if (visible) {
            shownAt = SystemClock.elapsedRealtime();
        }
        return MBTracker.create(page.getModuleInfo()).pv(page.getPageAlias());
    }

    public PVTracker pvDuration(boolean leaving) {
        long duration = shownAt < 0 ? 0 : SystemClock.elapsedRealtime() - shownAt;
        if (leaving) {
            shownAt = -1;
        }
        return MBTracker.create(page.getModuleInfo()).pvDuration(page.getPageAlias(), duration);
    }
}
