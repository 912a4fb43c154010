/*
 * Turns the Bluetooth adapter on and tells a StateCallback once it is on, through one shared
 * instance. If the adapter is already on, start reports onEnabled at once. Otherwise it registers
 * a broadcast receiver, enables the adapter and waits for the state-on broadcast. stop unregisters
 * that receiver with the context kept from the last start. On a device without an adapter nothing
 * happens and no callback fires.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BleStateManager {
    /**
     * Eagerly created single instance, so the receiver and context fields are shared by all
     * callers of getInstance.
     */
    private static BleStateManager INSTANCE = new BleStateManager();
    private StateReceiver stateReceiver;
    /**
     * Kept from start so that stop can unregister with the same context.
     */
    private Context context = null;

    private BleStateManager() {
    }

    public static BleStateManager getInstance() {
        return INSTANCE;
    }

    public BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * A null default adapter means the device has no Bluetooth.
     */
    public boolean isSupported() {
        return getAdapter() != null;
    }

    public boolean isEnabled2() {
        return isSupported() && getAdapter().isEnabled();
    }

    public void start(Context context, StateCallback callback) {
        Log.e("CZBlueToothManager", "开启蓝牙available：" + isSupported());
        this.context = context;
        if (isSupported()) {
            if (!isEnabled2()) {
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                this.stateReceiver = new StateReceiver(callback);
                context.registerReceiver(stateReceiver, intentFilter);
                // Scan mode is set through reflection; any lookup or invoke error is printed and
                // skipped, and enabling still goes ahead.
                try {
                    Method setScanMode = BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
                    setScanMode.setAccessible(true);
                    setScanMode.invoke(getAdapter(), BluetoothAdapter.SCAN_MODE_CONNECTABLE, 1);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                // The result of enable is ignored; success shows up only as the STATE_ON broadcast
                // to the receiver.
                getAdapter().enable();
            } else {
                if (callback != null) {
                    callback.onEnabled();
                }
            }
        }
    }

    /**
     * Does nothing unless start registered a receiver; clearing the field turns a second call into
     * a no-op.
     */
    public void stop() {
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }

    }

    private class StateReceiver extends BroadcastReceiver {
        private StateCallback callback;

        public StateReceiver(StateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing extra yields -1, which never equals STATE_ON, so no callback fires.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (state == BluetoothAdapter.STATE_ON) {
                    if (callback != null) {
                        callback.onEnabled();
                    }
                }
            }
        }
    }
}
