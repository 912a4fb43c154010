// Stand-in for the host's native-bridge OnInvokeListener: the result of a bridge call.
package com.mb.lib.bridge.service;

import java.util.Map;

public interface OnInvokeListener {
    void onResult(boolean resultSuccess, Map<String, String> result);
}
