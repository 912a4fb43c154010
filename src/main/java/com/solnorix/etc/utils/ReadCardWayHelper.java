/*
 * Records the chosen card-reading mode, NFC or OBU, as a string under "readCardWay" in CacheStore.
 * The is* checks compare that string, so both return false while nothing is stored.
 */
package com.solnorix.etc.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.text.TextUtils;

import com.storage.cache.CacheStore;
import com.solnorix.etc.reader.DeviceConnectManger;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.utils.AppContext;

/**
 * 用于切换ETC读卡方式.
 */
public class ReadCardWayHelper {
    public static void switchToNfcReadWay(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // The Bluetooth LE device is disconnected only on devices that report the BLE feature.
            DeviceConnectManger.getDeviceConnectManger(context).disConnect();
        }
        try {
            // Clearing the reader may throw; the error is printed and the NFC mode is still saved
            // below.
            CardHandleClient.obtainClient(context).setReader(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CacheStore.putString("readCardWay", "readCardWayByNFC");
    }

    public static void useObuReadWay() {
        CacheStore.putString("readCardWay", "readCardWayByObu");
    }

    public static boolean isNfcReadWay() {
        String value = CacheStore.getString("readCardWay");
        return value != null && "readCardWayByNFC".equals(value);
    }

    public static boolean isObuReadWay() {
        String value = CacheStore.getString("readCardWay");
        return value != null && "readCardWayByObu".equals(value);
    }

    public static void initDefaultReadWay() {
        // A default is written only when no mode is stored yet and an NFC adapter exists, so an
        // earlier choice is kept.
        if (TextUtils.isEmpty(CacheStore.getString("readCardWay")) && isNfcAvailable()) {
            CacheStore.putString("readCardWay", "readCardWayByNFC");
        }
    }

    public static boolean isNfcAvailable() {
        boolean result = false;
        try {
            // getDefaultAdapter returns null on devices without NFC.
            result = NfcAdapter.getDefaultAdapter(AppContext.getContext()) != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
