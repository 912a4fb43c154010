// Stand-in for the maker's bundle manager (xray): a project's business bundles by name, as the
// host installed them.
package com.lorvonix.xray.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XRayProject {
    private final Map<String, XRayBiz> bizzes = new ConcurrentHashMap<>();

    public void putBiz(XRayBiz biz) {
        bizzes.put(biz.getBizName(), biz);
    }

    public XRayBiz getBiz(String bizName) {
        return bizzes.get(bizName);
    }
}
