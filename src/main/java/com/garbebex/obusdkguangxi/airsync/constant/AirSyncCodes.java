/*
 * Holds the numeric result codes 10001–10003, 20001–20003, 30001–30003 and 29999 as upper-case
 * hexadecimal strings, each computed once when the class loads.
 */
package com.garbebex.obusdkguangxi.airsync.constant;

public class AirSyncCodes {

        /**
         * Integer.toHexString adds no 0x prefix and no leading zeros, but every code here lies
         * between 4096 and 65535, so each string is exactly four digits.
         */
        public static final String CODE_10001 = Integer.toHexString(10001).toUpperCase();  //0x2711

        public static final String CODE_10002 = Integer.toHexString(10002).toUpperCase();  //0x2712

        public static final String CODE_10003 = Integer.toHexString(10003).toUpperCase();  //0x2713

        public static final String CODE_20001 = Integer.toHexString(20001).toUpperCase();   //0x4E21

        public static final String CODE_20002 = Integer.toHexString(20002).toUpperCase();   //0x4E22

        public static final String CODE_20003 = Integer.toHexString(20003).toUpperCase();   //0x4E23

        public static final String CODE_30001 = Integer.toHexString(30001).toUpperCase();   //0x7531

        public static final String CODE_30002 = Integer.toHexString(30002).toUpperCase();   //0x7532

        public static final String CODE_30003 = Integer.toHexString(30003).toUpperCase();   //0x7533

        public static final String CODE_29999 = Integer.toHexString(29999).toUpperCase();   //0x752F
}
