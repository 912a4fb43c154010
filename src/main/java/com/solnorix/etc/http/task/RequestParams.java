/*
 * Changeable holder of request parameters around one HashMap. getParams hands that map out
 * directly, so changes made through it and through put affect the same entries.
 */
package com.solnorix.etc.http.task;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数，发送前由任务补充公共参数
 */
public class RequestParams {

    private final Map<String, Object> params = new HashMap<>();

    public RequestParams() {
    }

    /**
     * The entries are copied, so the task's added entries do not reach the caller's map.
     */
    public RequestParams(Map<String, ?> map) {
        // A null map gives empty params instead of failing.
        if (map != null) {
            params.putAll(map);
        }
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Returns this so calls can chain; a repeated key replaces the earlier value.
     */
    public RequestParams put(String key, Object value) {
        params.put(key, value);
        return this;
    }
}
