// Stand-in for the host app's own HostService implementations the plug-in calls: UserService,
// RouterService, UmengOnlineConfigService, PluginManagerService and ReportService. Each answers
// from state the host example or a test sets here (logged-in user, online config, plug-ins the
// host can install); nothing is answered that was not set.
package com.solnorix.host;

import com.solnorix.host.client.utils.HostServiceClientUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HostServices {
    private static volatile String sUserJson;
    private static final Map<String, String> ONLINE_CONFIG = new ConcurrentHashMap<>();
    private static final Set<String> INSTALLABLE = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static final Map<String, String> PLUGIN_ROUTES = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private static final List<String> REPORTS = new CopyOnWriteArrayList<>();

    private HostServices() {
    }

    /** The logged-in user as the host's UserService reports it (JSON object), or null for none. */
    public static void setLoggedInUser(String userJson) {
        sUserJson = userJson;
    }

    public static void putOnlineConfig(String key, String value) {
        ONLINE_CONFIG.put(key, value);
    }

    /** Marks a plug-in package as one the host can install on request. */
    public static void addInstallablePlugin(String packageName) {
        INSTALLABLE.add(packageName);
    }

    /** Routes the plug-in handed to the host (route name to "package/activity"). */
    public static Map<String, String> getPluginRoutes() {
        synchronized (PLUGIN_ROUTES) {
            return new LinkedHashMap<>(PLUGIN_ROUTES);
        }
    }

    /** Data the plug-in sent to the host's ReportService, oldest first. */
    public static List<String> getReports() {
        return new ArrayList<>(REPORTS);
    }

    public static void registerDefaults() {
        HostServiceClientUtil.registerHostService("UserService", new HostService() {
            @Override
            public Object call(int op, String data, Callback callback) {
                if (op != 2) {
                    return Response.ERROR.reply("unsupported op " + op, "");
                }
                String user = sUserJson;
                return user == null ? Response.ERROR.reply("not logged in", "") : Response.OK.reply("", user);
            }
        });
        HostServiceClientUtil.registerHostService("RouterService", new HostService() {
            @Override
            public Object call(int op, String data, Callback callback) throws JSONException {
                if (op != 1) {
                    return Response.ERROR.reply("unsupported op " + op, "");
                }
                JSONObject routes = new JSONObject(data);
                for (Iterator<String> it = routes.keys(); it.hasNext(); ) {
                    String route = it.next();
                    PLUGIN_ROUTES.put(route, routes.getString(route));
                }
                return Response.OK.reply("", "");
            }
        });
        HostServiceClientUtil.registerHostService("UmengOnlineConfigService", new HostService() {
            @Override
            public Object call(int op, String data, Callback callback) throws JSONException {
                if (op != 0) {
                    return Response.ERROR.reply("unsupported op " + op, "");
                }
                JSONObject request = new JSONObject(data);
                String key = request.getString("key");
                String value = ONLINE_CONFIG.get(key);
                return Response.OK.reply("", value != null ? value : request.optString("default"));
            }
        });
        HostServiceClientUtil.registerHostService("PluginManagerService", new HostService() {
            @Override
            public Object call(int op, String packageName, Callback callback) throws JSONException {
                if (op != 0) {
                    return Response.ERROR.reply("unsupported op " + op, "");
                }
                if (!INSTALLABLE.contains(packageName)) {
                    JSONObject error = new JSONObject().put("errorMsg", "plugin not available: " + packageName);
                    return Response.FAILED.reply(error.toString(), "");
                }
                if (callback != null) {
                    callback.onData(Response.OK.reply("", packageName));
                }
                return Response.OK.reply("", "");
            }
        });
        HostServiceClientUtil.registerHostService("ReportService", new HostService() {
            @Override
            public Object call(int op, String data, Callback callback) {
                if (op != 1) {
                    return Response.ERROR.reply("unsupported op " + op, "");
                }
                REPORTS.add(data);
                return Response.OK.reply("", "");
            }
        });
    }
}
