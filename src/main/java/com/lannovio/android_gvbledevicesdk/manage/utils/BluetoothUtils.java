/*
 * Checks whether the default Bluetooth adapter is switched on, turns a byte range into uppercase
 * hex text, and tests whether a string has the colon-separated shape of a MAC address. The methods
 * are independent; only isEnabledBle uses the static adapter field.
 */
package com.lannovio.android_gvbledevicesdk.manage.utils;

import android.bluetooth.BluetoothAdapter;

import java.io.UnsupportedEncodingException;

public class BluetoothUtils {

    private static BluetoothAdapter bluetoothAdapter;

    public static boolean isEnabledBle() {

        // Fetched again on each call; a null adapter, as on hardware without Bluetooth, is
        // reported as not enabled.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }

    public static String binToHex(byte[] source, int iStartPos, int iBufSize) {
        byte szBuf[] = new byte[iBufSize * 2];
        byte[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int bit;
        String strReturn = null;

        // Zero bytes gives null, not an empty string.
        if (iBufSize <= 0) {
            return null;
        }

        for (int i = 0, j = 0; i < iBufSize; i++, iStartPos++) {
            // Lifts a negative byte by 256 so both nibbles index the table: byte -85 becomes 171,
            // written "AB".
            bit = (source[iStartPos] >= 0) ? source[iStartPos] : (source[iStartPos] + 256);
            szBuf[j++] = hex[(byte) (bit >> 4)];
            szBuf[j++] = hex[(byte) (bit & 0xf)];
        }

        try {
            strReturn = new String(szBuf, "GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return strReturn;

    }

    public static boolean judgeMac(String mac) {
        if (mac == null) {
            return false;
        } else if (mac.length() != 17) {
            return false;
        }
        char[] temp = mac.toCharArray();
        //00:--:--:--:--:--
        for (int i = 0; i < 17; i++) {
            // Indexes 2, 5, 8, 11 and 14 must be colons and the rest hex digits of either case, so
            // "0a:1B:2c:3D:4e:5F" passes and a dash-separated form fails.
            if (i == 2 || i == 5 || i == 8 || i == 11 || i == 14) {
                if (temp[i] != ':') {
                    return false;
                }
            } else {
                if ((temp[i] != '0' && temp[i] < '0') || (temp[i] != '9' && temp[i] > '9')) {
                    if ((temp[i] != 'a' && temp[i] < 'a') || (temp[i] != 'f' && temp[i] > 'f')) {
                        if ((temp[i] != 'A' && temp[i] < 'A') || (temp[i] != 'F' && temp[i] > 'F')) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }


}
