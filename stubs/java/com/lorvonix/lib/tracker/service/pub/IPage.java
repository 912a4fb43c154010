// Stand-in for the maker's tracker library IPage: a page that reports its module and name.
package com.lorvonix.lib.tracker.service.pub;

import com.lorvonix.lib.tracker.service.tracker.model.TrackerModuleInfo;

public interface IPage {
    TrackerModuleInfo getModuleInfo();

    String getPageAlias();
}
