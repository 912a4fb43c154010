// Stand-in for the MB network library's Request: what a Call sends.
package com.mb.lib.network.core;

import java.util.Map;

public class Request {
    public final String url;
    public final Map<String, String> headers;
    public final Map<String, Object> params;

    Request(String url, Map<String, String> headers, Map<String, Object> params) {
        this.url = url;
        this.headers = headers;
        this.params = params;
    }

    public Request getRequest() {
        return this;
    }
}
