// Stand-in for the maker's tracker library: an event being built (type, page, element, region,
// params); track() writes it to the log. Nothing is sent anywhere.
package com.lorvonix.lib.tracker.service.tracker;

import android.util.Log;

import com.lorvonix.lib.tracker.service.tracker.model.TrackerModuleInfo;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseTracker<T extends BaseTracker<T>> {
    protected final TrackerModuleInfo module;
    protected final String type;
    protected final String page;
    protected final String element;
    protected String region;
    protected final Map<String, Object> params = new LinkedHashMap<>();

    protected BaseTracker(TrackerModuleInfo module, String type, String page, String element) {
        this.module = module;
        this.type = type;
        this.page = page;
        this.element = element;
    }

    @SuppressWarnings("unchecked")
    public T param(Map<String, ?> values) {
        if (values != null) {
            params.putAll(values);
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T param(String key, Object value) {
        params.put(key, value);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T region(String region) {
        this.region = region;
        return (T) this;
    }

    public void track() {
        Log.d("MBTracker", toJson().toString());
    }

    protected JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("module", module == null ? null : module.getModule());
            json.put("type", type);
            json.put("page", page);
            json.put("element", element);
            json.put("region", region);
            json.put("params", new JSONObject(params));
        } catch (Exception e) {
            Log.w("MBTracker", e);
        }
        return json;
    }
}
