/*
 * isReady returns true only when BleState.mode is not 21 and bleService, device and adapter are
 * all non-null.
 */
package com.aldaria.etcble.util;

import com.aldaria.etcble.state.BleState;

public class BleGuard {

    public static boolean isReady() {
        return BleState.mode != 21
                && BleState.bleService != null
                && BleState.device != null
                && BleState.adapter != null;
    }

    public static void logInfo(String message) {
    }

    public static void logError(String message) {
    }
}
