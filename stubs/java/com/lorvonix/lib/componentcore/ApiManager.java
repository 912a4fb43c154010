// Stand-in for the maker's component-core ApiManager: implementations of service interfaces
// that the host registers, handed out by interface.
package com.lorvonix.lib.componentcore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ApiManager {
    private static final Map<Class<?>, Object> IMPLS = new ConcurrentHashMap<>();

    private ApiManager() {
    }

    public static <T> void registerImpl(Class<T> api, T impl) {
        if (impl == null) {
            IMPLS.remove(api);
        } else {
            IMPLS.put(api, impl);
        }
    }

    public static <T> T getImpl(Class<T> api) {
        return api.cast(IMPLS.get(api));
    }
}
