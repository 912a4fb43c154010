/*
 * Singleton holding at most one listener, which OutputDataSender notifies after each BLE write
 * succeeds or fails. Setting a new listener replaces the old one, and a null listener means
 * results go unreported.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.manager;

import jl.obu.com.obu.BleChannelLib.doneblelib.exception.BleException;

public class ChannelListenerHolder {
    private static final ChannelListenerHolder INSTANCE = new ChannelListenerHolder();

    public static ChannelListenerHolder getInstance() {
        return INSTANCE;
    }

    private ChannelListener listener;

    private ChannelListenerHolder() {
    }

    public void setListener(ChannelListener listener) {
        this.listener = listener;
    }

    public ChannelListener getListener() {
        return listener;
    }

    /**
     * Callbacks arrive on whatever thread BleManager uses to report the write result.
     */
    public interface ChannelListener {
        void onSuccess();

        void onFailure(BleException exception);
    }
}
