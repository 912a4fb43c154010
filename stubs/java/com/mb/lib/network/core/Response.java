// Stand-in for the MB network library's Response: HTTP status, raw reply and parsed body.
package com.mb.lib.network.core;

public class Response<T> {
    private final int code;
    private final String raw;
    private final T body;

    public Response(int code, String raw, T body) {
        this.code = code;
        this.raw = raw;
        this.body = body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    /** The raw reply text. */
    public String getRawResponse() {
        return raw;
    }
}
