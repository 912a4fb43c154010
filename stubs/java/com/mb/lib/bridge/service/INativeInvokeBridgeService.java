// Stand-in for the host's INativeInvokeBridgeService: runs a host-native handler selected by the
// request's module/business/method; the host registers it with ApiManager.
package com.mb.lib.bridge.service;

import android.content.Context;

import java.util.Map;

public interface INativeInvokeBridgeService {
    void invoke(Context context, Map<String, ?> request, OnInvokeListener listener);
}
