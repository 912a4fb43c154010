package com.solnorix.etc.utils;

import com.solnorix.phantom.communication.CommunicationServiceManager;

public final class HostAppChecker {

    public static boolean isLogisticsHost() {
        String hostPackageName = CommunicationServiceManager.getHostPackage();
        // The constant comes first, so a null host package gives false.
        return "com.xiwei.logistics".equals(hostPackageName);
    }

    /**
     * 箱子工程: every host but the logistics app, so the user's authorisation is asked of the
     * host's UserAuthStatusCheckerService (refused when the host has none).
     */
    public static boolean isBoxHost() {
        return !isLogisticsHost();
    }

}
