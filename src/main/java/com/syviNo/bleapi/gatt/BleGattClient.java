/*
 * Sets up two-way traffic with a connected BLE peripheral on one of two channels.
 * enableNotification must run first: it keeps the given gatt, finds the fee7 service and picks a
 * channel from the characteristics it finds. It then turns on notifications for that channel and
 * records which characteristic later writes go to. The write methods put bytes on that recorded
 * characteristic and queue a write, using the kept gatt when none is passed in. disconnect closes
 * the gatt and clears both fields, so writes fail with code -3 until enableNotification succeeds
 * again.
 */
package com.syviNo.bleapi.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.syviNo.bleapi.FailureCallback;
import com.syviNo.bleapi.ResultCallback;

import java.util.UUID;

public class BleGattClient {
    /**
     * Fetched once when the client is built and read only by isBluetoothEnabled.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCallback callback;
    /**
     * 0 means no usable channel, 1 the fec8 channel, 2 the ffe4/ffe1 channel; only
     * enableNotification sets it.
     */
    private int state;

    private static final UUID SERVICE_FEE7_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb"); //服务
    private static final UUID SERVICE_FEE7_ALT_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");//备用服务

    private static final UUID WRITE_SERVICE_UUID = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb"); //发送channel
    private static final UUID WRITE_CHAR_UUID = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");

    private static final UUID NOTIFY_SERVICE_UUID = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_CHAR_UUID = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");

    private static final UUID NOTIFY_CHAR_FFE1_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_CHAR_FFE4_UUID = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");

    private static final UUID SERVICE_FFE1_ALT_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");;
    private static final UUID SERVICE_FFE4_ALT_UUID = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");;

    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set only after notifications are enabled and cleared by disconnect; while it is null every
     * write reports failure -3 and returns false.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * The callback is only stored; no method here connects with it.
     */
    public BleGattClient(BluetoothGattCallback callback) {
        this.callback = callback;
    }


    /**
     * The return value only says whether the stack accepted the write request, not whether the
     * peripheral received it; the result callback hears only about a missing characteristic.
     */
    public boolean write(byte[] datas, BluetoothGatt gatt, ResultCallback resultCallback) {
        if (writeCharacteristic == null) {
            if (resultCallback != null) {
                resultCallback.onFailure(-3,"发送数据失败:特征值为null");
            }
            return false;
        }
        writeCharacteristic.setValue(datas);

        return gatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * Uses the gatt kept by the last enableNotification call.
     */
    public boolean write(byte[] datas, ResultCallback resultCallback) {
        String temp = HexUtils.bytesToHex(datas);
        return write(datas, bluetoothGatt, resultCallback);
    }


    /**
     * Sends without waiting for the peripheral's acknowledgement; later write() calls still use
     * the characteristic's own write type because it is put back.
     */
    public boolean writeWithoutResponse(byte[] bytes, BluetoothGatt gatt, ResultCallback resultCallback) {
        if (writeCharacteristic == null) {
            if (resultCallback != null) {
                resultCallback.onFailure(-3, "发送数据失败:特征值为null");
            }
            return false;
        }
        writeCharacteristic.setValue(bytes);
        // The type is stored on the shared characteristic, so the previous type is restored after
        // this write is queued.
        int previousWriteType = writeCharacteristic.getWriteType();
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        boolean result = gatt.writeCharacteristic(writeCharacteristic);
        writeCharacteristic.setWriteType(previousWriteType);
        return result;
    }

    public boolean writeWithoutResponse(byte[] bytes, ResultCallback resultCallback) {
        return writeWithoutResponse(bytes, bluetoothGatt, resultCallback);
    }


    // state为1时使用fec7/fec8通道，为2时使用ffe1/ffe4通道
    public boolean enableNotification(BluetoothGatt bluetoothGatt, FailureCallback failureCallback) {
        if (bluetoothGatt == null) {
            if (failureCallback != null) {
                failureCallback.onError("打开接收回调失败，gatt为null");
            }
            return false;
        }
        this.bluetoothGatt = bluetoothGatt;

        // Lookup falls back to the alternate service UUID when the first is absent; a null result
        // means the device exposes neither.
        BluetoothGattService service = bluetoothGatt.getService(bluetoothGatt.getService(SERVICE_FEE7_UUID) == null?SERVICE_FEE7_ALT_UUID:SERVICE_FEE7_UUID);
        if(service == null) {
            if (failureCallback != null) {
                failureCallback.onError("打开接收回调失败，没有匹配UUID的Service");
            }
            return false;
        }

        // Example: a service with fec8 gives 1 even if it also has ffe4; one with only ffe4 gives
        // 2; one with neither gives 0.
        state = service.getCharacteristic(WRITE_CHAR_UUID) != null ? 1
                : service.getCharacteristic(NOTIFY_CHAR_FFE4_UUID) != null ? 2 : 0;
        if (state == 1) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(WRITE_CHAR_UUID);
            // Enabling locally only lets this phone deliver notifications; the descriptor write
            // asks the peripheral to send them, so both must succeed. If the local step fails, the
            // descriptor is not written.
            if (!bluetoothGatt.setCharacteristicNotification(characteristic, true)
                    || !writeClientConfig(bluetoothGatt, characteristic)) {
                if (failureCallback != null) {
                    failureCallback.onError("打开接收回调失败，执行nofitication失败");
                }
                return false;
            } else {
                // If the service has no characteristic under this UUID, writeCharacteristic ends
                // up null and later writes report -3.
                characteristic = service.getCharacteristic(WRITE_SERVICE_UUID);
                writeCharacteristic = characteristic;
            }
            return true;
        } else if (state == 2) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(NOTIFY_CHAR_FFE4_UUID);
            if (!bluetoothGatt.setCharacteristicNotification(characteristic, true)
                    || !writeClientConfig(bluetoothGatt, characteristic)) {
                if (failureCallback != null) {
                    failureCallback.onError("打开接收回调失败，执行nofitication失败");
                }
                return false;
            }

            // On this channel notifications arrive on ffe4 while outgoing data goes to ffe1.
            characteristic = service.getCharacteristic(NOTIFY_CHAR_FFE1_UUID);
            writeCharacteristic = characteristic;
            return true;
        } else {
            if (failureCallback != null) {
                failureCallback.onError("所属省份为空");
            }
            return false;
        }
    }



    /**
     * A characteristic without the 0x2902 descriptor counts as success with nothing written.
     * Notification is chosen when the characteristic supports it, otherwise indication. The
     * boolean only says whether the write was queued; completion comes through onDescriptorWrite.
     */
    private boolean writeClientConfig(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
        if (descriptor == null) {
            return true;
        }
        boolean notify = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
        descriptor.setValue(notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }


    /**
     * 断开连接
     */
    public void disconnect() {
        // Closing releases the client. Nulling the fields makes a second call do nothing and makes
        // writes fail until notifications are set up again.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
            writeCharacteristic = null;
        }
    }
}
