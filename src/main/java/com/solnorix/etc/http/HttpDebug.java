/*
 * Both answers are taken from EtcPublicFun's current server environment on every call, so they
 * follow any change of environment; only PRO turns them off.
 */
package com.solnorix.etc.http;

import com.solnorix.etc.plugins.EtcPublicFun;

/**
 * 调试开关：非正式环境为调试
 */
public final class HttpDebug {

    private HttpDebug() {
    }

    public static boolean isDebug() {
        return EtcPublicFun.getInstance().getServerEnv() != EtcPublicFun.ServerEnv.PRO;
    }

    /**
     * Network logging follows the debug switch.
     */
    public static boolean isEnabled() {
        return isDebug();
    }
}
