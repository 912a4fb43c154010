/*
 * Entry point for a BLE channel. It wraps a BleBluetooth instance to scan and connect, and uses
 * the characteristic UUIDs that ServiceAnalyzer found for a key to enable notify or indicate and
 * to write bytes. The address string is that ServiceAnalyzer cache key, so the enable and write
 * calls need setupNotifications to have filled in the UUIDs first; otherwise they throw. Each
 * connector is created with the BleDataListener that is current at that moment.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib;

import android.content.Context;
import android.content.pm.PackageManager;

import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.CzLog;
import jl.obu.com.obu.BleChannelLib.doneblelib.bluetooth.BleBluetooth;
import jl.obu.com.obu.BleChannelLib.doneblelib.bluetooth.BleConnector;
import jl.obu.com.obu.BleChannelLib.doneblelib.callback.BleCharacteristicCallback;
import jl.obu.com.obu.BleChannelLib.doneblelib.callback.BleGattCallback;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.BlueToothNotEnableException;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.category.BleErrorDefault;

public class BleManager {
    private String tag = "BleManager";
    private BleErrorDefault callbackHolder;

    public interface BleDataListener {
        void onDataReceived(byte[] bytes, int requestType);
    }

    private BleDataListener listener;

    public void setListener(BleDataListener listener) {
        this.listener = listener;
    }

    private Context context;
    private BleBluetooth bleBluetooth;
    /**
     * This connector is reused across write calls. It is created on the first write with the
     * listener set at that time, and later writes re-point it at the current write UUID.
     */
    private BleConnector pendingWrite;

    public BleManager(Context context) {
        this.context = context;
        CzLog.fileLogWithTag(tag, "isSupportBle()  == " + isBluetoothLeSupported() + "  bleBluetooth  ==  " + (bleBluetooth));
        // bleBluetooth stays null on devices without BLE, which makes isBluetoothEnabled return
        // false.
        if (isBluetoothLeSupported() && bleBluetooth == null) {
            bleBluetooth = new BleBluetooth(context);
        }
        callbackHolder = new BleErrorDefault();
    }

    /**
     * Failure is reported through the callback only when one is given; with a null callback the
     * scan-and-connect request goes ahead.
     */
    public void sendRequest(final String address, final long delay, final boolean needNotice, final BleGattCallback callback) {
        if (!isBluetoothEnabled() && callback != null) {
            callback.onFailure(new BlueToothNotEnableException());
        } else {
            bleBluetooth.scanAndConnect(address, delay, needNotice, callback);
        }
    }

    /**
     * Works like the address form but matches devices by name, and passes an extra true flag to
     * scanAndConnect.
     */
    public void sendRequest(final String[] names, final long delay, final boolean needNotice, final BleGattCallback callback) {
        if (!isBluetoothEnabled() && callback != null) {
            callback.onFailure(new BlueToothNotEnableException());
        } else {
            bleBluetooth.scanAndConnect(names, delay, needNotice, true, callback);
        }
    }

    public boolean enableNotify(String address, String uuidService, BleCharacteristicCallback callBack) {
        return bleBluetooth.createCallback(listener).withUuid(address, uuidService, null).enableNotify(callBack, uuidService);
    }

    public boolean enableIndicate(String address, BleCharacteristicCallback callBack) throws Exception {
        // indicateUuid is filled only by ServiceAnalyzer.setupNotifications and cleared by reset,
        // so null here means discovery has not run since the last reset.
        if (ServiceAnalyzer.getAnalyzer(address).indicateUuid == null) {
            throw new Exception("UUID_INDICATE == null,is ble disconnected?");
        }
        return bleBluetooth.createCallback(listener).withUuid(address, ServiceAnalyzer.getAnalyzer(address).indicateUuid.toString(), null).enableIndicate(callBack, ServiceAnalyzer.getAnalyzer(address).indicateUuid.toString());
    }

    /**
     * Indicate wins when both UUIDs are known. With both found, enableIndicate is used; with only
     * notify found, enableNotify is called with the notify UUID.
     */
    public boolean enableNotifyOrIndicate(String address, BleCharacteristicCallback callBack) throws Exception {
        if (ServiceAnalyzer.getAnalyzer(address).indicateUuid == null && ServiceAnalyzer.getAnalyzer(address).notifyUuid == null) {
            throw new Exception("UUID_INDICATE/UUID_NOFITY == null,is ble disconnected?");
        }

        if (ServiceAnalyzer.getAnalyzer(address).indicateUuid != null) {
            return enableIndicate(address, callBack);
        } else {
            return enableNotify(address, ServiceAnalyzer.getAnalyzer(address).notifyUuid.toString(), callBack);
        }
    }

    public boolean write(String address, byte[] sendBytes, BleCharacteristicCallback callBack) throws Exception {

        // getAnalyzer creates an empty analyzer for an unknown key, so an undiscovered key ends in
        // this exception rather than a NullPointerException.
        if (ServiceAnalyzer.getAnalyzer(address).writeUuid == null) {
            throw new Exception("UUID_WRITE == null,is ble disconnected?");
        } else {
            if (pendingWrite == null) {
                pendingWrite = bleBluetooth.createCallback(listener).withUuid(address, ServiceAnalyzer.getAnalyzer(address).writeUuid.toString(), null);
            } else {
                pendingWrite = pendingWrite.withUuid(address, ServiceAnalyzer.getAnalyzer(address).writeUuid.toString(), null);
            }
            return pendingWrite.writeData(sendBytes, callBack, ServiceAnalyzer.getAnalyzer(address).writeUuid.toString());
        }
    }

    /**
     * Errors raised while closing are printed and swallowed, so close never throws.
     */
    public void close() {
        if (bleBluetooth != null) {
            try {
                bleBluetooth.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isBluetoothLeSupported() {
        return context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnabled() {
        return bleBluetooth != null && bleBluetooth.isBluetoothEnabled();
    }
}
