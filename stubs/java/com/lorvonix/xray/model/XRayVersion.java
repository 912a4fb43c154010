// Stand-in for the maker's bundle manager (xray) XRayVersion: a bundle version and where it is
// installed.
package com.lorvonix.xray.model;

import java.io.File;

public class XRayVersion {
    private final String versionName;
    private final File location;

    public XRayVersion(String versionName, File location) {
        this.versionName = versionName;
        this.location = location;
    }

    public String getVersionName() {
        return versionName;
    }

    /** The version's files are on the device. */
    public boolean versionExists() {
        return location != null && location.exists();
    }
}
