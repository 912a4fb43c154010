/*
 * Older entry point for host addresses that hands every lookup straight to HostManager.getHost.
 */
package com.solnorix.etc.http;

/**
 * 旧版域名入口，与 HostManager 同一套地址
 */
public final class ApiHost {

    private ApiHost() {
    }

    public static String getHost(HostManager.HostType type) {
        return HostManager.getHost(type);
    }

    public static class HostType extends HostManager.HostType {
        /**
         * HostType equality compares only the value string, so this constant equals
         * HostManager.HostType.OBU and resolves to the same address.
         */
        public static final HostType OBU = new HostType(HostManager.HostType.OBU.value);

        public HostType(String value) {
            super(value);
        }
    }
}
