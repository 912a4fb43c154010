// Stand-in for the plug-in framework's ServiceInfo (host app side; no registry serves it):
// the version of a service the host hands out.
package com.solnorix.phantom.communication;

public interface ServiceInfo {
    int getServiceVersion();
}
