/*
 * Runs operations on one service and characteristic of BleBluetooth's current GATT link. enable
 * turns on local notification delivery, then writes the notify or indicate value to the
 * characteristic's configuration descriptor. writeData sets the value and issues
 * writeCharacteristic. Before each request, the callback is registered in BleBluetooth's maps so
 * the later GATT completion can find it; if the request cannot be issued, the entry is removed
 * again. onResult reports whether the request went out, and onCharacteristic or onFailure reports
 * the final outcome.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import jl.obu.com.obu.BleChannelLib.doneblelib.ServiceAnalyzer;
import jl.obu.com.obu.BleChannelLib.doneblelib.callback.BleCharacteristicCallback;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.BleException;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.WriteDataException;

/**
 * 针对一个服务/特征值的操作：开启通知、开启指示、写数据。结果经BleBluetooth的GATT回调返回
 */
public class BleConnector {
    /**
     * The standard Bluetooth Client Characteristic Configuration Descriptor (0x2902), which a peer
     * reads to decide whether to send notifications or indications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final BleBluetooth bleBluetooth;
    private String serviceUuid;
    private String characteristicUuid;

    BleConnector(BleBluetooth bleBluetooth) {
        this.bleBluetooth = bleBluetooth;
    }

    /**
     * Must run before any other call, because find parses serviceUuid and uses characteristicUuid
     * as its default.
     */
    public BleConnector withUuid(String serviceUuid, String characteristicUuid, String descriptorUuid) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        return this;
    }

    public boolean enableNotify(BleCharacteristicCallback callback, String uuid) {
        return enable(callback, uuid, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    public boolean enableIndicate(BleCharacteristicCallback callback, String uuid) {
        return enable(callback, uuid, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }

    private boolean enable(BleCharacteristicCallback callback, String uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = find(uuid);
        BluetoothGatt gatt = bleBluetooth.getGatt();
        // setCharacteristicNotification only enables delivery on this side. The descriptor write
        // below tells the device to start sending.
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onFailure(new BleException(BleException.ERROR_WRITE, "开启通知失败：" + uuid));
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        if (descriptor == null) {
            // With no configuration descriptor there is nothing to write, so success is reported
            // at once and no GATT callback follows.
            callback.onCharacteristic(characteristic);
            return true;
        }
        // Registered before the write because its completion can arrive before this method
        // returns.
        bleBluetooth.notifyCallbacks.put(characteristic.getUuid().toString(), callback);
        descriptor.setValue(value);
        boolean ok = ServiceAnalyzer.writeDescriptor(gatt, descriptor);
        callback.onResult(ok);
        // On failure, the caller gets both onResult(false) and onFailure.
        if (!ok) {
            bleBluetooth.notifyCallbacks.remove(characteristic.getUuid().toString());
            callback.onFailure(new BleException(BleException.ERROR_WRITE, "写描述符失败：" + uuid));
        }
        return ok;
    }

    public boolean writeData(byte[] data, BleCharacteristicCallback callback, String uuid) {
        BluetoothGattCharacteristic characteristic = find(uuid);
        if (characteristic == null) {
            callback.onFailure(new WriteDataException("找不到特征值：" + uuid));
            return false;
        }
        // Registered before the write for the same reason as in enable.
        bleBluetooth.writeCallbacks.put(characteristic.getUuid().toString(), callback);
        characteristic.setValue(data);
        boolean ok = bleBluetooth.getGatt().writeCharacteristic(characteristic);
        callback.onResult(ok);
        if (!ok) {
            bleBluetooth.writeCallbacks.remove(characteristic.getUuid().toString());
            callback.onFailure(new WriteDataException("写数据失败：" + uuid));
        }
        return ok;
    }

    private BluetoothGattCharacteristic find(String uuid) {
        BluetoothGatt gatt = bleBluetooth.getGatt();
        if (gatt == null) {
            // Before a connection, or after close, lookups fail and each caller reports the
            // failure through its callback.
            return null;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        // A null uuid falls back to the characteristic set in withUuid, so writeData(data, cb,
        // null) targets the configured characteristic.
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuid != null ? uuid : characteristicUuid));
    }
}
