/*
 * Owns one GATT connection to the device and the characteristic used for writes. connect closes
 * any previous connection and opens a new one, whose events all go to the callback given at
 * construction. Once services are known, enableNotify turns on indications for the notify
 * characteristic and captures the write characteristic. Until then, and after disconnect, every
 * write reports error -3 through the command callback and returns false. Writes use either the
 * characteristic's current write type or no-response mode.
 */
package com.dratetia.bleapi.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.dratetia.bleapi.BleClient;
import com.dratetia.bleapi.CommandCallback;
import com.dratetia.bleapi.ConnectCallback;

import java.util.UUID;

/**
 * 蓝牙的发送接口：
 * <p>
 * （1）发送数据：发送数据功能主要是往蓝牙设备进行数据的写操作，主要是对蓝牙特征值进行写操作；
 * （2）接收数据：接收数据功能主要是接收从蓝牙设备返回的数据，主要是判断蓝牙特征值的变化，从该特征值中获取数据；
 */

/*直接发送、不带重试*/

public class GattClient {

    /**
     * 蓝牙服务相应UUID
     */
    private static final UUID writeCharUuid = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    private static final UUID writeCharUuidAlt = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    private static final UUID serviceUuid = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    private static final UUID serviceUuidAlt = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    private static final UUID notifyCharUuid = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    private static final UUID notifyCharUuidAlt = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    private BluetoothGattCallback callback;


    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * 保存用于构建gatt对象的回调接口
     */
    public GattClient(BluetoothGattCallback callback) {
        this.callback = callback;
    }

    public BluetoothGatt getGatt(){
        return gatt;
    }

    /**
     * autoConnect is false, so Android makes one direct connection attempt instead of waiting for
     * the device to appear.
     */
    public void connect(BluetoothDevice device) {
        disconnect();
        this.gatt = device.connectGatt(BleClient.getInstance().getContext(), false, this.callback);
    }

    /**
     * 根据Gatt写入data
     *
     * @return true/false
     */
    public boolean writeWithGatt(byte[] data, BluetoothGatt gatt, CommandCallback callback) {
        // The write characteristic is set only by enableNotify, so a write made before that call
        // fails here.
        if (this.writeCharacteristic == null) {
            if (callback != null) {
                callback.onError(-3, "发送数据失败:特征值为null");
            }
            return false;
        }
        this.writeCharacteristic.setValue(data);
        // A true result means only that Android accepted the write; the outcome arrives later in
        // the connection callback's onCharacteristicWrite.
        return gatt.writeCharacteristic(this.writeCharacteristic);
    }

    public boolean write(byte[] data, CommandCallback callback) {
        HexUtil.bytesToHex(data);
        return this.writeWithGatt(data, this.gatt, callback);
    }

    public boolean writeWithGattNoResponse(byte[] data, BluetoothGatt gatt, CommandCallback callback) {
        if (this.writeCharacteristic == null) {
            if (callback != null) {
                callback.onError(-3, "发送数据失败:特征值为null");
            }
            return false;
        }
        this.writeCharacteristic.setValue(data);
        // The write type is stored on the shared characteristic object, so the previous type is
        // restored after this write is queued.
        int previousWriteType = writeCharacteristic.getWriteType();
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        boolean result = gatt.writeCharacteristic(this.writeCharacteristic);
        writeCharacteristic.setWriteType(previousWriteType);
        return result;
    }

    public boolean writeNoResponse(byte[] data, CommandCallback callback) {
        return this.writeWithGattNoResponse(data, this.gatt, callback);
    }

    /**
     * connected后，激活通知
     */
    public boolean enableNotify(BluetoothGatt gatt, ConnectCallback callback) {
        if (gatt != null) {
            // Service lookups return results only after service discovery has finished on this
            // connection.
            BluetoothGattService service = gatt.getService(gatt.getService(serviceUuid) == null ?
                    serviceUuidAlt : serviceUuid);

            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(notifyCharUuid);

                // 激活通知用于接收消息
                if (gatt.setCharacteristicNotification(characteristic, true)) {
                    BluetoothGattDescriptor descriptor =
                            characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    if (descriptor == null) {
                        return false;
                    }
                    // Indication mode has the device send updates that the phone confirms, rather
                    // than plain notifications.
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    this.writeCharacteristic = service.getCharacteristic(writeCharUuid);

                    // The descriptor write goes through the connection held by this object, not
                    // the gatt argument, so connect must have been called first; its result
                    // arrives in onDescriptorWrite.
                    return this.gatt.writeDescriptor(descriptor);
                } else {
                    if (callback != null) {
                        callback.onConnectFailed("打开接收回调失败，执行nofitication失败");
                    }
                }
            } else {
                if (callback != null) {
                    callback.onConnectFailed("打开接收回调失败，没有匹配UUID的Service");
                }
            }
        } else {
            if (callback != null) {
                callback.onConnectFailed("打开接收回调失败，gatt为null");
            }
        }
        // Every failure path except a missing descriptor also tells the connect callback why it
        // failed.
        return false;

    }

    public boolean isAdapterEnabled() {
        return adapter.isEnabled();
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // close releases the connection after disconnect, and clearing the characteristic makes
        // later writes fail with -3 instead of touching a closed connection.
        if (this.gatt != null) {
            this.gatt.disconnect();
            this.gatt.close();
            this.gatt = null;
            this.writeCharacteristic = null;
        }
    }
}
