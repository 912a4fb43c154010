// Stand-in for the maker's bundle manager XRay: the host's React Native project and its bundles.
package com.lorvonix.xray;

import com.lorvonix.xray.model.XRayProject;

public final class XRay {
    private static final XRayProject RN_PROJECT = new XRayProject();

    private XRay() {
    }

    public static XRayProject getRNProject() {
        return RN_PROJECT;
    }
}
