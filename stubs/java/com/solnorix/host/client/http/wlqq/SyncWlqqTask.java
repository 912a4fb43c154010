// Stand-in for the host app's SyncWlqqTask (host network library): the same exchange as WlqqTask,
// run on the calling thread with the listener called before execute returns.
package com.solnorix.host.client.http.wlqq;

import java.lang.reflect.Type;
import java.util.Map;

public class SyncWlqqTask<T> extends WlqqTask<T> {

    public SyncWlqqTask(String host, String hostType, String path, Map<String, Object> params, boolean isEncrypt,
                        boolean isSecuredAction, boolean isNewEncrypt, String dispatchApi, boolean isNoSessionApi,
                        boolean isEnabledProxy, WlqqTaskListener<T> listener, Type resultType) {
        super(host, hostType, path, params, isEncrypt, isSecuredAction, isNewEncrypt, dispatchApi, isNoSessionApi,
                isEnabledProxy, listener, resultType);
    }

    @Override
    public void execute() {
        run().run();
    }
}
