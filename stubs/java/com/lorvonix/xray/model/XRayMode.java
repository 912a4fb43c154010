// Stand-in for the maker's bundle manager (xray): a biz's mode ("test", "release") and its
// highest installed version.
package com.lorvonix.xray.model;

public class XRayMode {
    private final String name;
    private final XRayVersion topVersion;

    public XRayMode(String name, XRayVersion topVersion) {
        this.name = name;
        this.topVersion = topVersion;
    }

    public String getName() {
        return name;
    }

    public XRayVersion getTopVersion() {
        return topVersion;
    }
}
