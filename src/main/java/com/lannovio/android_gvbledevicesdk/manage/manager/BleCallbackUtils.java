/*
 * Keeps one app-wide BleConnectCallback in a public static field and hands out one lazily created
 * instance through a holder class.
 */
package com.lannovio.android_gvbledevicesdk.manage.manager;

import com.lannovio.android_gvbledevicesdk.manage.callback.BleConnectCallback;

public class BleCallbackUtils {
    public static BleConnectCallback bleConnectCallback;
    private  static boolean flag = false;

    public static BleCallbackUtils getInstance() {
        return InstanceClass.bleCallbackUtils;
    }

    private static class InstanceClass {
        private static BleCallbackUtils bleCallbackUtils = new BleCallbackUtils();
    }

    private BleCallbackUtils() {
        // A second construction, for example through reflection, finds the flag set and throws.
        synchronized (BleCallbackUtils.class) {
            if (flag) {
                throw new RuntimeException("单例模式被攻击");
            } else flag = !flag;
        }
    }
}
