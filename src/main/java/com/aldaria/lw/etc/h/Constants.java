/*
 * Static getters that return fixed values: the mask 0xff, a default level of 1, and two true
 * flags.
 */
package com.aldaria.lw.etc.h;

/**
 * Fixed values that depend on no state or input.
 */
public class Constants {

    public static int getMaxByte() {
        return 0xff;
    }

    public static int getDefaultLevel() {
        return 1;
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isEnabledDefault() {
        return true;
    }

}
