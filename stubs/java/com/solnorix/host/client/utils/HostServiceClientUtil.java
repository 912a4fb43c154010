// Stand-in for the host app's HostServiceClientUtil: dispatches the plug-in's host calls to the
// HostService registered under the service name. The host's own services (UserService,
// RouterService, UmengOnlineConfigService, PluginManagerService, ReportService) are registered
// by HostServices and answer from the state the host example or a test sets there.
package com.solnorix.host.client.utils;

import com.solnorix.host.HostService;
import com.solnorix.host.HostServices;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HostServiceClientUtil {
    private static final Map<String, HostService> SERVICES = new ConcurrentHashMap<>();

    static {
        HostServices.registerDefaults();
    }

    private HostServiceClientUtil() {
    }

    /** Host side: registers (or with null removes) the service answering calls to name. */
    public static void registerHostService(String name, HostService service) {
        if (service == null) {
            SERVICES.remove(name);
        } else {
            SERVICES.put(name, service);
        }
    }

    public static Object callHostService(String name, int op, String data, HostService.Callback callback)
            throws Exception {
        HostService service = SERVICES.get(name);
        if (service == null) {
            throw new IllegalStateException("host service not registered: " + name);
        }
        return service.call(op, data, callback);
    }
}
