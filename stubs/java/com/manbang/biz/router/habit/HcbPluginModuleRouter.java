// Stand-in for the host's HcbPluginModuleRouter: routes one plug-in's module URLs
// (scheme://module/<route>?k=v) to the activities bound by route name, after its filters run.
// Query parameters become string extras and the URL is the intent's data.
package com.manbang.biz.router.habit;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.lorvonix.lib.xavier.FilterChain;
import com.lorvonix.lib.xavier.RouterFilter;
import com.lorvonix.lib.xavier.RouterRequest;
import com.lorvonix.lib.xavier.RouterResponse;
import com.lorvonix.lib.xavier.SubRouter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class HcbPluginModuleRouter implements SubRouter {
    private final List<RouterFilter> filters = new CopyOnWriteArrayList<>();
    private final Map<String, String> activities = new ConcurrentHashMap<>();

    public abstract String getPluginPackage();

    public void addFilter(RouterFilter filter) {
        filters.add(filter);
    }

    /** Route name to fully qualified activity class name. */
    public void bindActivities(Map<String, String> routes) {
        activities.putAll(routes);
    }

    @Override
    public void route(RouterRequest request, RouterResponse response) {
        new FilterChain(filters, new RouterFilter() {
            @Override
            public void doFilter(RouterRequest req, RouterResponse resp, FilterChain chain) {
                resp.setIntent(intentFor(req.uri));
            }
        }).doFilter(request, response);
    }

    private Intent intentFor(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String className = segments.isEmpty() ? null : activities.get(segments.get(0));
        if (className == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setComponent(new ComponentName(getPluginPackage(), className));
        if (uri.isHierarchical()) {
            for (String key : uri.getQueryParameterNames()) {
                intent.putExtra(key, uri.getQueryParameter(key));
            }
        }
        return intent;
    }
}
