// Stand-in for the plug-in framework's CommunicationServiceManager (host app side): services the
// host registers by name and hands back to the plug-in, plus the host's package and version.
package com.solnorix.phantom.communication;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CommunicationServiceManager {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();
    private static volatile String sHostPackage;
    private static volatile Integer sHostVersionCode;

    private CommunicationServiceManager() {
    }

    /** Host side: makes a service (an {@link IService} or any object) available under a name. */
    public static void registerService(String name, Object service) {
        if (service == null) {
            SERVICES.remove(name);
        } else {
            SERVICES.put(name, service);
        }
    }

    /** Host side: the host's package and version code as the plug-in will see them. */
    public static void setHostInfo(String hostPackage, int hostVersionCode) {
        sHostPackage = hostPackage;
        sHostVersionCode = hostVersionCode;
    }

    public static IService getService(String name) {
        Object service = SERVICES.get(name);
        return service instanceof IService ? (IService) service : null;
    }

    /**
     * Returns the service registered under name as type: the object itself when it is one, else
     * (for an {@link IService} and an interface type) a proxy that forwards each method by name to
     * {@link IService#call} and also implements {@link ServiceInfo}.
     */
    public static <T> T getService(String name, Class<T> type) {
        Object service = SERVICES.get(name);
        if (service == null) {
            return null;
        }
        if (type.isInstance(service)) {
            return type.cast(service);
        }
        if (!(service instanceof IService) || !type.isInterface()) {
            return null;
        }
        final IService target = (IService) service;
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return "ServiceProxy(" + target + ")";
                    }
                }
                if (method.getDeclaringClass() == ServiceInfo.class) {
                    return target.getServiceVersion();
                }
                return target.call(method.getName(), args == null ? new Object[0] : args);
            }
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(),
                new Class<?>[]{type, ServiceInfo.class}, handler));
    }

    public static String getHostPackage() {
        if (sHostPackage != null) {
            return sHostPackage;
        }
        Context host = PhantomUtils.getHostContext(null);
        return host == null ? null : host.getPackageName();
    }

    public static int getHostVersionCode() {
        if (sHostVersionCode != null) {
            return sHostVersionCode;
        }
        Context host = PhantomUtils.getHostContext(null);
        if (host == null) {
            return 0;
        }
        try {
            PackageInfo info = host.getPackageManager().getPackageInfo(host.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
