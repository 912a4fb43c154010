// Stand-in for the host's MBModule (maker's module framework): only the network entry the plug-in
// uses. getService(X.class) returns a proxy whose methods (url, headers, params) return a Call that
// POSTs the params to url.
package com.mb.framework;

import com.mb.lib.network.core.Call;

import java.lang.reflect.Proxy;
import java.util.Map;

public final class MBModule {

    private MBModule() {
    }

    public static MBModule of(String module) {
        return new MBModule();
    }

    public Network network() {
        return new Network();
    }

    public static final class Network {
        @SuppressWarnings("unchecked")
        public <S> S getService(Class<S> service) {
            return (S) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                    (proxy, method, args) -> {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        return new Call<>((String) args[0], (Map<String, String>) args[1], (Map<String, Object>) args[2]);
                    });
        }
    }
}
