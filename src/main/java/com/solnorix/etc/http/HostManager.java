/*
 * Maps a host type to a base URL read from JVM system properties, with one shared property as the
 * fallback. resolveHost and getHostUrl return exactly what getHost returns. HostType is a value
 * object: instances with the same string are equal and hash alike, so subclasses elsewhere and ad
 * hoc instances work as well as these constants.
 */
package com.solnorix.etc.http;

import android.text.TextUtils;

/**
 * 各业务域名（host type）对应的服务器地址。
 * 地址不写在代码里：取系统属性 "etc.host.&lt;类型值&gt;"，没有则取 "etc.host"，都没有时为空串。
 */
public final class HostManager {

    private HostManager() {
    }

    /**
     * Base URL (scheme, host and port, no trailing path) of the given host type.
     */
    public static String getHost(HostType type) {
        // A null type is treated as DEFAULT, so the first key tried is etc.host.DEFAULT; a type
        // whose value is null gives the key etc.host.null through string concatenation.
        String value = type == null ? HostType.DEFAULT.value : type.value;
        // Example: type MAIN reads etc.host.MAIN; if that is unset or set to an empty string, the
        // next step reads etc.host instead.
        String url = System.getProperty("etc.host." + value);
        if (TextUtils.isEmpty(url)) {
            // The empty-string default means the result is never null, though it is empty when
            // neither property is set.
            url = System.getProperty("etc.host", "");
        }
        return url;
    }

    public static String resolveHost(HostType type) {
        return getHost(type);
    }

    public static String getHostUrl(HostType type) {
        return getHost(type);
    }

    /**
     * 域名类型，value 交给宿主网络层
     */
    public static class HostType {
        public static final HostType DEFAULT = new HostType("DEFAULT");
        public static final HostType MAIN = new HostType("MAIN");
        public static final HostType AD = new HostType("AD");
        public static final HostType NOTICE = new HostType("NOTICE");
        public static final HostType AONOTICE = new HostType("AONOTICE");
        public static final HostType INVOICE = new HostType("INVOICE");
        public static final HostType ETC = new HostType("ETC");
        public static final HostType ETC_API = new HostType("ETC_API");
        public static final HostType ETC_CANCEL_CARD = new HostType("ETC_CANCEL_CARD");
        public static final HostType ETC_INVOICE = new HostType("ETC_INVOICE");
        public static final HostType CANCEL_CARD = new HostType("CANCEL_CARD");
        public static final HostType PARAM_CONFIG = new HostType("PARAM_CONFIG");
        public static final HostType VEHICLE = new HostType("VEHICLE");
        public static final HostType OBU = new HostType("OBU");
        public static final HostType MEMBER = new HostType("MEMBER");
        public static final HostType GUIDE = new HostType("GUIDE");
        public static final HostType COUPON = new HostType("COUPON");
        public static final HostType KEFU = new HostType("KEFU");
        public static final HostType CONSUME_RECORD = new HostType("CONSUME_RECORD");
        public static final HostType ONLINE_CUSTOMER_SERVICE = new HostType("ONLINE_CUSTOMER_SERVICE");

        /**
         * The string used both in the property key and in equality; it may be null.
         */
        public final String value;

        public HostType(String value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            // Compares only value with TextUtils.equals, so instances of different subclasses with
            // the same string are equal, and two null values are equal too.
            return o instanceof HostType && TextUtils.equals(value, ((HostType) o).value);
        }

        @Override
        public int hashCode() {
            // Kept consistent with equals: a null value hashes to 0, any other to the string's own
            // hash.
            return value == null ? 0 : value.hashCode();
        }

        @Override
        public String toString() {
            // Returns the raw value, which may be null.
            return value;
        }
    }
}
