/*
 * Owns one GATT client connection and the characteristic used for writes. connect replaces any
 * existing connection. Once services are discovered, enableNotification must be called, because it
 * both turns on notifications and caches the write characteristic (0000ff02). Every write method
 * fails with -3 until that has happened, and again after close.
 */
package com.galnoRia.bleapi.link;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.galnoRia.bleapi.ConnectCallback;
import com.galnoRia.bleapi.ObuManager;
import com.galnoRia.bleapi.ResultCallback;

import java.util.UUID;

public class GattConnection {
    /**
     * Service 0000ff17 holds notify characteristic 0000ff03 and write characteristic 0000ff02.
     * 00002902 is the standard Client Characteristic Configuration descriptor.
     */
    private static final UUID uuid = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final UUID uuidFec7 = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    private static final UUID uuidService = UUID.fromString("0000ff17-0000-1000-8000-00805f9b34fb");
    private static final UUID uuidService2 = UUID.fromString("0000ff17-0000-1000-8000-00805f9b34fb");
    private static final UUID uuidNotify = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");
    private static final UUID uuidFec8 = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    private static final UUID uuidCccd = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private BluetoothAdapter mBluetoothAdapter ;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private BluetoothGattCallback gattCallback;

    public GattConnection(BluetoothGattCallback callback){
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        gattCallback = callback;
    }

    public BluetoothGatt getGatt() {
        return mBluetoothGatt;
    }

    /**
     * close() first disconnects and releases any previous client and clears the write
     * characteristic, so enableNotification has to run again for the new link. autoConnect is
     * false, so the platform makes a direct connection attempt.
     */
    public void connect(BluetoothDevice device) {
        close();
        mBluetoothGatt = device.connectGatt(ObuManager.getInstance().getContext(), false, gattCallback);
    }

    /**
     * Uses whatever write type the characteristic currently has. true only means the write was
     * queued; the result arrives later in onCharacteristicWrite.
     */
    public boolean writeWithGatt(byte[] bytes, BluetoothGatt gatt, ResultCallback callback){
        if(mWriteCharacteristic==null) {
            if(callback!=null) {
                callback.onError(-3, "发送数据失败:特征值为null");
            }
            return false;
        }
        mWriteCharacteristic.setValue(bytes);

        return gatt.writeCharacteristic(mWriteCharacteristic);

    }

    public boolean write(byte[] bytes, ResultCallback callback) {
        String s = HexUtils.bytesToHex(bytes);
         return writeWithGatt(bytes, mBluetoothGatt,callback);
    }

    @SuppressLint("MissingPermission")
    public boolean writeWithoutResponse(byte[] bytes,BluetoothGatt gatt, ResultCallback callback){
        if(mWriteCharacteristic==null) {
            if(callback!=null) {
                callback.onError(-3, "发送数据失败:特征值为null");
            }
            return false;
        }
        mWriteCharacteristic.setValue(bytes);
        // The write type is stored on the shared characteristic object, so the previous type is
        // restored after this write is queued.
        int previousWriteType = mWriteCharacteristic.getWriteType();
        mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        boolean result = gatt.writeCharacteristic(mWriteCharacteristic);
        mWriteCharacteristic.setWriteType(previousWriteType);
        return result;
    }

    /**
     * NotifySender sends every frame through this method.
     */
    public boolean writeNoResponse(byte[] bytes, ResultCallback sendListener) {
       return writeWithoutResponse(bytes, mBluetoothGatt,sendListener);
    }

    @SuppressLint("MissingPermission")
    public boolean enableNotification(BluetoothGatt gatt, ConnectCallback listener) {
        if(gatt!=null) {
            BluetoothGattService service = null;
            if(gatt.getService(uuidService)==null) {
                service = gatt.getService(uuidService2);
            } else {
                service = gatt.getService(uuidService);
            }
            if(service==null) {
                if(listener!=null) {
                    listener.onConnectFailed("打开接收回调失败，没有匹配UUID的Service");
                }
                return false;
            }
            if(!gatt.setCharacteristicNotification(service.getCharacteristic(uuidNotify),true)) {
                if(listener!=null) {
                    listener.onConnectFailed("打开接收回调失败，执行nofitication失败");
                }
                return false;
            } else {
                BluetoothGattDescriptor descriptor = service.getCharacteristic(uuidNotify).getDescriptor(uuidCccd);
                if(descriptor!=null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
                // Cached even when the service has no 0000ff02 characteristic; a null here makes
                // later writes fail with -3.
                mWriteCharacteristic = service.getCharacteristic(uuid);
            }
            return true;
        } else {
            if(listener!=null) {
                listener.onConnectFailed("打开接收回调失败，gatt为null");
            }
            return false;
        }
    }

    public boolean isBluetoothEnabled(){
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Clearing mWriteCharacteristic makes later writes fail with -3 before they reach the null
     * gatt. Does nothing when no connection is held.
     */
    public void close(){
        if (mBluetoothGatt != null){
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            mWriteCharacteristic = null;
        }
    }

}
