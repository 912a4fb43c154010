// Stand-in for the plug-in framework's IService (host app side): a host service called by method name.
package com.solnorix.phantom.communication;

public interface IService extends ServiceInfo {
    Object call(String method, Object... args) throws Exception;
}
