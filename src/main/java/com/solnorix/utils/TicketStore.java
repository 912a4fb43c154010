/*
 * Reads the device's ANDROID_ID from secure settings through AppContext, returning an empty string
 * rather than null when there is no context or no id.
 */
package com.solnorix.utils;

import android.provider.Settings;

/**
 * 设备指纹
 */
public final class TicketStore {

    private TicketStore() {
    }

    /**
     * The device's ANDROID_ID; "" without a context.
     */
    public static String getFingerPrint() {
        if (AppContext.getContext() == null) {
            return "";
        }
        String id = Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
