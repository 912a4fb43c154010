// Stand-in for the maker's router (xavier) XRouterTree: one branch per scheme ("ymm://"), each
// holding the module routers added to it.
package com.lorvonix.lib.xavier;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class XRouterTree {
    private static final Map<String, XRouterTree> BRANCHES = new ConcurrentHashMap<>();
    private final Map<String, SubRouter> modules = new ConcurrentHashMap<>();

    private XRouterTree() {
    }

    public static XRouterTree getBranch(String schemePrefix) {
        XRouterTree branch = BRANCHES.get(schemePrefix);
        if (branch == null) {
            BRANCHES.putIfAbsent(schemePrefix, new XRouterTree());
            branch = BRANCHES.get(schemePrefix);
        }
        return branch;
    }

    public XRouterTree addSubRouter(String module, SubRouter router) {
        modules.put(module, router);
        return this;
    }

    static SubRouter find(String scheme, String module) {
        XRouterTree branch = BRANCHES.get(scheme + "://");
        return branch == null || module == null ? null : branch.modules.get(module);
    }
}
