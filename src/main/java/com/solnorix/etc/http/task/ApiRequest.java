/*
 * RequestParams subclass that adds nothing; the given map is copied the same way.
 */
package com.solnorix.etc.http.task;

import java.util.Map;

/**
 * 旧版请求参数，同 RequestParams
 */
public class ApiRequest extends RequestParams {

    public ApiRequest(Map<String, ?> map) {
        super(map);
    }
}
