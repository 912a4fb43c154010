// Part of the backend stand-in: server settings by key (/mobile/query-param-config, used by
// QueryParamConfigTask, ConfigValueTask and its twins). The value of key K is store entry "param:K" (null
// when unset); "keys" (comma-separated) answers an object of key to value; a request with neither
// is an error answer.
package backend.handlers;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;
import backend.BackendError;

public class ParamConfigHandlers implements Backend.Handlers {
    @Override
    public void register(Backend backend) {
        backend.handle("/mobile/query-param-config", (params, store) -> {
            Object key = params.get("key");
            if (key != null && !String.valueOf(key).isEmpty()) {
                return store.get("param:" + key);
            }
            Object keys = params.get("keys");
            if (keys == null || String.valueOf(keys).isEmpty()) {
                throw new BackendError("PARAM_ERROR", "key不能为空");
            }
            Map<String, Object> values = new LinkedHashMap<>();
            for (String k : String.valueOf(keys).split(",")) {
                values.put(k.trim(), store.get("param:" + k.trim()));
            }
            return values;
        });
    }
}
