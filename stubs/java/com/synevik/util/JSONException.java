// Stand-in for the vendor's JSON error (com.synevik.util.JSONException) that JSONUtil catches.
package com.synevik.util;

public class JSONException extends Exception {
    public JSONException(Throwable cause) {
        super(cause);
    }
}
