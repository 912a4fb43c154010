/*
 * Singleton that forwards payloads unwrapped from wx-protocol messages to Pure33ProtocolDispatcher
 * when they begin with "33", and silently drops all others.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.frame;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.DataReceiver;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure33.Pure33ProtocolDispatcher;

public class Wx33Router implements DataReceiver {
    private static final Wx33Router INSTANCE = new Wx33Router();
    private boolean receiving = false;

    private Wx33Router() {
        receiving = false;
    }

    public static Wx33Router getInstance() {
        return INSTANCE;
    }

    @Override
    public void onData(String data) {
        // receiving is true only while onData runs, so isReceiving reports true only when called
        // from another thread during a call in progress.
        receiving = true;
        if (data.startsWith("33")) {
            Pure33ProtocolDispatcher.getInstance().onData(data);
        }
        receiving = false;
    }

    @Override
    public boolean isReceiving() {
        return receiving;
    }
}
