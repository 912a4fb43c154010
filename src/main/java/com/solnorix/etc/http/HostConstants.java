/*
 * Shared host-type constants that resolve through HostManager like any other type; each paired
 * name, such as CREDIT_HOST and CREDIT, is the same instance.
 */
package com.solnorix.etc.http;

/**
 * 常用域名类型，同一域名的两个名字指向同一个值
 */
public final class HostConstants {

    public static final HostManager.HostType HOST_TYPE_DEFAULT = HostManager.HostType.DEFAULT;
    /**
     * Types built here from a plain string still equal any other HostType with the same value,
     * because HostType compares values.
     */
    public static final HostManager.HostType CREDIT_HOST = new HostManager.HostType("ETC_CREDIT");
    public static final HostManager.HostType CREDIT = CREDIT_HOST;
    public static final HostManager.HostType REPAY_HOST = new HostManager.HostType("REPAY");
    public static final HostManager.HostType REPAY = REPAY_HOST;
    public static final HostManager.HostType GUIDE_HOST = HostManager.HostType.GUIDE;
    public static final HostManager.HostType DIRECT_HOST = new HostManager.HostType("DIRECT");
    public static final HostManager.HostType SWITCH_DEBIT_HOST = new HostManager.HostType("SWITCH_DEBIT");

    private HostConstants() {
    }
}
