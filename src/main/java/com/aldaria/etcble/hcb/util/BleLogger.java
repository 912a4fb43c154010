/*
 * Logs at info and error level under one tag, checks readiness on the shared connection state, and
 * converts between numbered command entries and counted reply items.
 */
package com.aldaria.etcble.hcb.util;

import android.util.Log;

import com.aldaria.etcble.hcb.constants.BleCommonConstants;

import java.io.ByteArrayOutputStream;

/**
 * 日志，以及指令/应答的条目格式转换
 */
public class BleLogger {
    private static final String TAG = "WJBleHcb";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    /** 已发现服务且设备、适配器就绪 */
    public static boolean checkReady() {
        // Ready only when services were discovered (state 20) and the GATT, device and adapter are
        // all set.
        return BleCommonConstants.connectState == 20 && BleCommonConstants.bluetoothGatt != null
                && BleCommonConstants.bluetoothDevice != null && BleCommonConstants.bluetoothAdapter != null;
    }

    /** 可以写数据 */
    public static boolean isReady() {
        return checkReady();
    }

    /** 指令条目 "序号 长度 数据..." 转为 "条数 长度 数据 长度 数据..." */
    public static String convert(String hex) {
        // Drops each entry's leading number and prefixes the item count. For example, 01 03 AA BB
        // CC 02 02 90 00 becomes 02 03 AA BB CC 02 90 00.
        byte[] in = HexUtil.hexToBytes(hex);
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        int count = 0;
        int i = 0;
        while (i + 2 <= in.length) {
            int len = in[i + 1] & 0xff;
            // A truncated last entry is clipped to the bytes present and its length byte is
            // rewritten to match; a single trailing byte is ignored.
            int end = Math.min(in.length, i + 2 + len);
            items.write(end - i - 2);
            items.write(in, i + 2, end - i - 2);
            count++;
            i = end;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(count);
        byte[] body = items.toByteArray();
        out.write(body, 0, body.length);
        return HexUtil.bytesToHex(out.toByteArray());
    }

    /** 应答 "条数 长度 数据 长度 数据..." 转为 "序号 长度 数据..." */
    public static byte[] convertBytes(byte[] data, int length) {
        // Numbers items from 1: 02 02 90 00 01 AA with length 6 gives 01 02 90 00 02 01 AA. A
        // length of 0 gives an empty array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = length > 0 ? data[0] & 0xff : 0;
        int i = 1;
        for (int n = 1; n <= count && i < length; n++) {
            int len = data[i] & 0xff;
            int end = Math.min(length, i + 1 + len);
            out.write(n);
            out.write(end - i - 1);
            out.write(data, i + 1, end - i - 1);
            i = end;
        }
        return out.toByteArray();
    }
}
