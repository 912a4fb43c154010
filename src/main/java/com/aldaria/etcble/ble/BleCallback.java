/*
 * Drives the device link: it scans, connects, enables notifications, writes frames one at a time
 * and passes incoming frames to CommandSender.receive. Everything it learns goes into static
 * BleState fields that other classes read. The required order is startScan, then an automatic
 * connect, then service discovery setting state 20, then an explicit enableService before any
 * write. A disconnect or forceClose sets state 21.
 */
package com.aldaria.etcble.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.aldaria.etcble.b.LogHelper;
import com.aldaria.etcble.d.BleState;

import java.util.UUID;

/**
 * 蓝牙底层：扫描名称含 WJ/AldaRia/ZZ 的设备并连接；FEE7服务，FEC7通知/指示，FEC8写；
 * 连接状态写入 BleState.state（20已发现服务，21断开），收到的数据交给 CommandSender 拼包
 */
public class BleCallback {
    private static final UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_UUID = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_UUID = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Milliseconds that write waits for onCharacteristicWrite before giving up with -2.
     */
    private static final long WRITE_TIMEOUT = 1000;

    /**
     * writeDone and writeStatus are set on the callback thread and read by the thread blocked in
     * write, always under writeLock.
     */
    private final Object writeLock = new Object();
    private boolean writeDone;
    private int writeStatus;

    public final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = device.getName();
            // Devices with no name, or with a name that contains none of the three fixed
            // substrings, are ignored.
            if (name == null || !(name.contains("WJ") || name.contains("AldaRia") || name.contains("ZZ"))) {
                return;
            }
            // 只连接第一个匹配的设备
            synchronized (BleCallback.this) {
                // Locking the outer instance lets only one concurrent scan result pass this check.
                // enabled stays true afterwards, so later matches are dropped.
                if (BleState.enabled) {
                    return;
                }
                BleState.enabled = true;
            }
            LogHelper.logInfo("发现设备：" + name + " " + device.getAddress());
            BleState.message = name;
            BleState.device = device;
            BleState.adapter.stopLeScan(scanCallback);
            // autoConnect false asks for a direct connection attempt; the rest of the setup
            // happens in gattCallback.
            BleState.gatt = device.connectGatt(BleState.context, false, gattCallback);
        }
    };

    public void startScan() {
        if (BleState.adapter == null) {
            BleState.adapter = BluetoothAdapter.getDefaultAdapter();
        }
        BleState.adapter.startLeScan(scanCallback);
    }

    /** 使能通知/指示，返回0成功，-1无服务，-2无特征，-3写描述符失败 */
    public int enableService() {
        // Must run after onServicesDiscovered has set state 20, because it looks up the service on
        // the discovered GATT. The service and characteristics are stored in BleState even when a
        // later step fails. A result of 0 means the descriptor write was accepted for sending; its
        // completion is not awaited.
        BluetoothGatt gatt = BleState.gatt;
        BluetoothGattService service = gatt == null ? null : gatt.getService(SERVICE_UUID);
        if (service == null) {
            return -1;
        }
        BleState.service = service;
        BleState.services = gatt.getServices();
        BleState.notifyCharacteristic = service.getCharacteristic(NOTIFY_UUID);
        BleState.writeCharacteristic = service.getCharacteristic(WRITE_UUID);
        if (BleState.notifyCharacteristic == null || BleState.writeCharacteristic == null) {
            return -2;
        }
        BluetoothGattDescriptor descriptor = BleState.notifyCharacteristic.getDescriptor(CCCD_UUID);
        if (descriptor == null || !gatt.setCharacteristicNotification(BleState.notifyCharacteristic, true)) {
            return -3;
        }
        // Indication is chosen when the characteristic supports it, otherwise notification.
        // setCharacteristicNotification only enables local delivery, so the descriptor write is
        // what makes the device send.
        boolean indicate = (BleState.notifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
        descriptor.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(descriptor)) {
            return -3;
        }
        BleState.connected = true;
        return 0;
    }

    /** 写一包数据并等待写结果，返回0成功 */
    int write(byte[] value) {
        // CommandSender.sendCommand calls this for each frame. Holding writeLock serializes
        // writers, and wait releases the lock so onCharacteristicWrite can set writeDone. The loop
        // recomputes the time left because wait may return early. A result arriving after 300 ms
        // returns 0 or -3 depending on its status; no result within 1000 ms gives -2.
        BluetoothGatt gatt = BleState.gatt;
        if (gatt == null || BleState.writeCharacteristic == null) {
            return -1;
        }
        synchronized (writeLock) {
            // Cleared before the write is issued so the previous packet's completion is not taken
            // for this one.
            writeDone = false;
            BleState.writeCharacteristic.setValue(value);
            if (!gatt.writeCharacteristic(BleState.writeCharacteristic)) {
                return -1;
            }
            long end = System.currentTimeMillis() + WRITE_TIMEOUT;
            while (!writeDone) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return -2;
                }
                try {
                    writeLock.wait(left);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that wait cleared, so the caller can still see
                    // it.
                    Thread.currentThread().interrupt();
                    return -2;
                }
            }
            return writeStatus == BluetoothGatt.GATT_SUCCESS ? 0 : -3;
        }
    }

    /**
     * Only asks the stack to disconnect; the shared state is cleared later in
     * onConnectionStateChange.
     */
    public void disconnect() {
        if (BleState.gatt != null) {
            BleState.gatt.disconnect();
        }
    }

    /** 不等断开回调，直接关闭连接 */
    public void forceClose() {
        // BleState.gatt is cleared before closing, so write and enableService see no connection at
        // once. The state is marked disconnected without waiting for a callback.
        BluetoothGatt gatt = BleState.gatt;
        BleState.gatt = null;
        if (gatt != null) {
            gatt.close();
        }
        markDisconnected();
    }

    /**
     * Resets the shared flags to the unconnected state 21 with nothing scanning or connected.
     */
    private static void markDisconnected() {
        BleState.state = 21;
        BleState.scanning = false;
        BleState.connected = false;
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogHelper.logWarn("连接断开 status=" + status);
                gatt.close();
                // Clears the shared handle only when it is this connection, so a late callback
                // from an old GATT does not drop a newer one.
                if (BleState.gatt == gatt) {
                    BleState.gatt = null;
                }
                markDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure the state is left unchanged, so it never reaches 20 for this connection.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleState.state = 20;
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Taken under writeLock so the notifyAll reaches the thread waiting in write.
            synchronized (writeLock) {
                writeStatus = status;
                writeDone = true;
                writeLock.notifyAll();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Each notified value is one transport frame; reassembly and checks happen in
            // CommandSender.receive, on this callback thread.
            CommandSender.receive(characteristic.getValue());
        }
    };
}
