/*
 * Rewrites a URI's query so that the given parameters get new values and all others are kept.
 * replaceQueryParams reads every existing parameter into a map, clears the query, overlays the
 * updates and appends everything back. The order of parameters in the result follows HashMap
 * iteration, not the original order.
 */
package com.solnorix.etc.utils;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class UriQueryUtils {

    /**
     * 向指定的URL追加一个Param
     *
     * @return replace后的URI
     */
    public static String appendQueryParam(String uri, String paramName, String paramValue) {
        // Despite the name, an existing parameter with this name is replaced, not duplicated.
        HashMap<String, String> updates = new HashMap<String, String>(1);
        updates.put(paramName, paramValue);
        return replaceQueryParams(uri, updates);
    }

    /**
     * 替换/追加多个query参数
     *
     * @return replace后的URI
     */
    public static String replaceQueryParams(String oldUri, HashMap<String, String> updates) {
        try {
            // Null or empty updates return the input untouched, without parsing.
            if (updates == null || updates.size() == 0) {
                return oldUri;
            }
            Uri uri = Uri.parse(oldUri);
            // 读取所有的query params
            HashMap<String, List<String>> hashMap = new HashMap<>();
            for (String name : uri.getQueryParameterNames()) {
                List<String> values = uri.getQueryParameters(name);
                hashMap.put(name, values);
            }

            // 清空原有query
            Uri.Builder builder = uri.buildUpon();
            builder.clearQuery();

            // 更新query
            for (String key : updates.keySet()) {
                String newValue = updates.get(key);
                // A null value is written as an empty value. An updated name keeps a single value
                // even if it was repeated before: "?x=1&x=2&y=3" with x set to "9" gives x=9 and
                // y=3.
                if (newValue == null) {
                    newValue = "";
                }
                hashMap.put(key, Collections.singletonList(newValue));
            }

            // 按key写回所有参数
            for (String name : hashMap.keySet()) {
                List<String> values = hashMap.get(name);
                if (values == null || values.isEmpty()) {
                    builder.appendQueryParameter(name, "");
                } else {
                    for (String value : values) {
                        builder.appendQueryParameter(name, value);
                    }
                }

            }
            return builder.build().toString();
        } catch (Exception e) {
            // Any exception during parsing or rebuilding returns the original string.
            return oldUri;
        }
    }
}
