/*
 * Process-wide singleton that keeps a single ResultListener with a success callback and a
 * BleException failure callback; each setListener replaces the previous listener, and getListener
 * returns null until one is set.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.dispatch;

import jl.obu.com.obu.BleChannelLib.doneblelib.exception.BleException;

public class WxCallbackHolder {
    private static final WxCallbackHolder INSTANCE = new WxCallbackHolder();
    private ResultListener listener;

    public static WxCallbackHolder getInstance() {
        return INSTANCE;
    }

    private WxCallbackHolder() {
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public ResultListener getListener() {
        return listener;
    }

    public interface ResultListener {
        void onSuccess();

        void onFailure(BleException exception);
    }
}
