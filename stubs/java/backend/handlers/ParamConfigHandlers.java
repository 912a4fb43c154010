// Part of the backend stand-in: server settings by key (/mobile/query-param-config, used by
// QueryParamConfigTask and HttpTask2). The value of key K is store entry "param:K" (null when
// unset); a request without a key is an error answer.
package backend.handlers;

import backend.Backend;
import backend.BackendError;

public class ParamConfigHandlers implements Backend.Handlers {
    @Override
    public void register(Backend backend) {
        backend.handle("/mobile/query-param-config", (params, store) -> {
            Object key = params.get("key");
            if (key == null || String.valueOf(key).isEmpty()) {
                throw new BackendError("PARAM_ERROR", "key is required");
            }
            return store.get("param:" + key);
        });
    }
}
