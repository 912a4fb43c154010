/*
 * Static predicates on the service mode. The no-argument checks read the value from
 * CancelCardPrefs on each call, which gives 1 when none is stored. The checks that take an int
 * compare the passed mode with a fixed code.
 */
package com.solnorix.etc.module.cancelcard.helper;

public final class ServiceModeChecker {

    public static boolean isServiceModeTwo() {
        return isTypeTwo(CancelCardPrefs.getInstance().getServiceMode());
    }

    public static boolean isModeOneOrNine() {
        // Mode 909 counts together with mode 1, as in isLegacyServiceMode. This check may read the
        // store twice.
        return isModeOne() || isMode909();
    }

    public static boolean isModeOne() {
        return CancelCardPrefs.getInstance().getServiceMode() == 1;
    }

    public static boolean isMode909() {
        return CancelCardPrefs.getInstance().getServiceMode() == 909;
    }

    public static boolean isModeThree() {
        return CancelCardPrefs.getInstance().getServiceMode() == 3;
    }

    public static boolean isModeFour() {
        return CancelCardPrefs.getInstance().getServiceMode() == 4;
    }

    public static boolean isTypeTwo(int mode) {
        return mode == 2;
    }

    public static boolean isTypeTwentyThree(int mode) {
        return mode == 23;
    }

    public static boolean isTypeTwentyTwo(int mode) {
        return mode == 22;
    }
}
