/*
 * Plug-in code reaches the host's plug-in service through this interface. It can read the
 * installed version of a plug-in by id, as a name and as a code, and it can request a download.
 */
package com.solnorix.host.client.plugin;

import java.util.Observer;

/**
 * 宿主 PluginSdkService 的调用接口
 */
public interface PluginSdkServiceProxy {
    String getInstalledPluginVersionName(String pluginId);

    int getInstalledPluginVersionCode(String pluginId);

    /**
     * Downloads the plug-in when the installed version is below minExpectVersion; progress goes to
     * the observer.
     */
    void downloadPlugin(String pluginId, int minExpectVersion, Observer observer);
}
