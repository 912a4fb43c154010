// Stand-in for the maker's tracker library TrackerModuleInfo: the module an event belongs to.
package com.lorvonix.lib.tracker.service.tracker.model;

public class TrackerModuleInfo {
    private final String module;

    public TrackerModuleInfo(String module) {
        this.module = module;
    }

    public String getModule() {
        return module;
    }
}
