package com.solnorix.etc.utils;

import com.solnorix.phantom.communication.CommunicationServiceManager;

public final class HostAppChecker {

    public static boolean isLogisticsHost() {
        String hostPackageName = CommunicationServiceManager.getHostPackage();
        // The constant comes first, so a null host package gives false.
        return "com.xiwei.logistics".equals(hostPackageName);
    }

}
