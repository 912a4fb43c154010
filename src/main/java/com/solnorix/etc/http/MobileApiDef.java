/*
 * Host type for mobile calls, equal by value to HostManager.HostType.ETC.
 */
package com.solnorix.etc.http;

public final class MobileApiDef {

    public static final ApiHost.HostType HOST_ETC_MOBILE = new ApiHost.HostType(HostManager.HostType.ETC.value);

    private MobileApiDef() {
    }
}
