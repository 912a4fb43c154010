package com.solnorix.etc.utils;

import com.solnorix.phantom.communication.CommunicationServiceManager;

public final class HostAppChecker {

    public static boolean isLogisticsHost() {
        String hostPackageName = CommunicationServiceManager.getHostPackage();
        // The constant comes first, so a null host package gives false.
        return "com.xiwei.logistics".equals(hostPackageName);
    }

    /**
     * 箱子工程: the host build that checks the user's authorisation itself, so it registers
     * the UserAuthStatusCheckerService the plug-in asks.
     */
    public static boolean isBoxHost() {
        return CommunicationServiceManager.getService("UserAuthStatusCheckerService") != null;
    }

}
