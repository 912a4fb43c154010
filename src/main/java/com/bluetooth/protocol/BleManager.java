/*
 * Drives one BLE link as a process-wide singleton. startScan reports name-filtered devices until a
 * 30-second timeout, connect opens a GATT connection under its own 30-second timeout, and service
 * discovery then finds the configured service and characteristics and enables notifications. send
 * queues chunks and writes one chunk per write callback; each notification goes through
 * FrameDecoder, which either advances the handshake that completes a connection or hands a reply
 * to the current DataCallback. The Timer fields double as state: a non-null connectTimer means a
 * connection is being set up, and a non-null responseTimer means a reply is awaited. configure
 * supplies the UUIDs, notify value and protocol type.
 */
package com.bluetooth.protocol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleManager {

    /**
     * Holder idiom: class initialization creates the single instance on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        static BleManager instance = new BleManager();
    }

    public static BleManager getInstance() {
        return InstanceHolder.instance;
    }

    private BleManager() {

    }

    /**
     * Each listener is overwritten by the next startScan, connect, setDisconnectListener or send
     * call, so only the latest caller receives events.
     */
    private ScanCallback scanListener = null;

    private ConnectCallback connectListener = null;

    private DisconnectCallback disconnectListener = null;

    private DataCallback dataListener = null;

    /**
     * This is the name prefix tested in leScanCallback; a null or empty value lets every device
     * through.
     */
    private String deviceNameFilter = null;

    /**
     * Set by a successful connectGatt and cleared only by the disconnected-state callback; connect
     * refuses to start while it is set.
     */
    private BluetoothGatt gatt = null;

    private Timer scanTimer = null;

    private TimerTask scanTimeoutTask = null;

    private Timer connectTimer = null;

    private TimerTask connectTimeoutTask = null;

    /**
     * Non-null while a reply to the last send is awaited, and send rejects new data during that
     * time.
     */
    private Timer responseTimer = null;

    private TimerTask responseTimeoutTask = null;

    private UUID serviceUuid = null;

    private UUID writeCharUuid = null;

    private UUID readCharUuid = null;

    /**
     * These bytes are written to the notification descriptor after services are discovered.
     */
    private byte[] notifyValue = null;

    /**
     * Passed to FrameDecoder for every notification; the value 2 also makes a successful
     * descriptor write complete the connection without a handshake.
     */
    private int protocolType = 0;

    /**
     * Each cancel helper stops the task and the Timer's thread, then nulls both fields. The nulls
     * matter because other methods test these Timer fields to tell which phase is active.
     */
    private void cancelScanTimer() {
        if (scanTimeoutTask != null) {
            scanTimeoutTask.cancel();
            scanTimeoutTask = null;
        }
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    private void cancelConnectTimer() {
        if (connectTimeoutTask != null) {
            connectTimeoutTask.cancel();
            connectTimeoutTask = null;
        }
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    private void cancelResponseTimer() {
        if (responseTimeoutTask != null) {
            responseTimeoutTask.cancel();
            responseTimeoutTask = null;
        }
        if (responseTimer != null) {
            responseTimer.cancel();
            responseTimer = null;
        }
    }


    /**
     * 配置Gatt设备参数
     * @param gattProfile Gatt参数
     */
    public void configure(GattProfile gattProfile) {
        // Only copies values; they take effect at the next service discovery and descriptor write,
        // while protocolType is read on every notification.
        serviceUuid = gattProfile.serviceUuid;
        writeCharUuid = gattProfile.writeUuid;
        readCharUuid = gattProfile.notifyUuid;
        notifyValue = gattProfile.enableValue;
        protocolType = gattProfile.model;
    }

    /**
     * 开始搜索设备，搜索30秒后自动停止
     * @param nameFilter 过滤设备名前缀字符串
     * @param scanCallback 各种回调
     */
    public void startScan(String nameFilter, ScanCallback scanCallback) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Stopping first ends any scan still running with the same callback, so a repeated call
        // does not leave two scans going.
        bluetoothAdapter.stopLeScan(leScanCallback);
        deviceNameFilter = nameFilter;
        scanListener = scanCallback;
        // If the adapter refuses to start, the error is reported immediately and no timeout is
        // scheduled.
        if (!bluetoothAdapter.startLeScan(leScanCallback)) {
            scanListener.onScanError("\u641c\u7d22\u84dd\u7259\u8bbe\u5907\u5931\u8d25");
        } else {
            // An earlier timer is cancelled here so only the newest 30*1000 ms timeout can fire.
            cancelScanTimer();
            scanTimer = new Timer();
            scanTimeoutTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread: it stops the scan and then reports a
                    // timeout error to the last scan listener.
                    stopScan();
                    scanListener.onScanError("\u641c\u7d22\u8d85\u65f6");
                }
            };
            scanTimer.schedule(scanTimeoutTask, 30*1000L);
        }
    }

    /**
     * 停止搜索设备
     */
    public void stopScan() {
        // Cancelling the timer as well means a manual stop never produces a later timeout error.
        cancelScanTimer();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.stopLeScan(leScanCallback);
    }

    /**
     * 连接蓝牙设备，连接超时为30秒
     * @param activity 建议使用业务的Activity
     * @param bluetoothDevice 已搜索到的设备
     * @param connectCallback 连接回调
     */
    public void connect(Context activity, BluetoothDevice bluetoothDevice, ConnectCallback connectCallback) {
        // The listener is stored before the duplicate check, so a refused attempt is reported to
        // this caller.
        stopScan();
        connectListener = connectCallback;
        // Only one link is allowed at a time, and gatt stays non-null after disconnect() until the
        // disconnected callback clears it.
        if (gatt != null) {
            connectListener.onConnectError("\u5df2\u5b58\u5728\u84dd\u7259\u8fde\u63a5");
            return;
        }
        BluetoothDevice device = bluetoothDevice;
        // With autoConnect false, a direct connection attempt is made and its results arrive in
        // gattCallback.
        gatt = device.connectGatt(activity, false, gattCallback);
        if (gatt == null) {
            connectListener.onConnectError("\u8fde\u63a5\u8bbe\u5907\u5931\u8d25");
        } else {
            // This 30-second timer covers connection, discovery, the descriptor write and any
            // handshake. It is cancelled when onConnected fires, on disconnect(), or when the link
            // drops.
            cancelConnectTimer();
            connectTimer = new Timer();
            connectTimeoutTask = new TimerTask() {
                @Override
                public void run() {
                    // The timeout only requests a close; the GATT handle itself is released later
                    // in the disconnected-state callback.
                    disconnect();
                    connectListener.onConnectError("\u8fde\u63a5\u8d85\u65f6");
                }
            };
            connectTimer.schedule(connectTimeoutTask, 30*1000L);
        }
    }

    public void setDisconnectListener(DisconnectCallback disconnectListener) {
        this.disconnectListener = disconnectListener;
    }

    /**
     * 断开蓝牙连接
     */
    public void disconnect() {
        // The connect timer is cancelled first so no timeout error follows. gatt.disconnect() only
        // requests the close, and the field is nulled in onConnectionStateChange.
        cancelConnectTimer();
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * 发送数据
     * @param pendingData 封包列表，长度不能超过MTU，否则分包发送无法解析
     * @param dataCallback 收到设备返回数据进行回调
     */
    public void send(ArrayList<byte[]> pendingData, DataCallback dataCallback) {
        // One request at a time: send fails while chunks from an earlier call remain queued, while
        // a reply is awaited, or when the list is empty. In each case only the new callback gets
        // the error, and dataListener is left unchanged.
        if (pendingWrites.size() != 0) {
            dataCallback.onError("\u6b63\u5728\u53d1\u9001\u6570\u636e");
            return;
        }
        if (responseTimer != null) {
            dataCallback.onError("\u6b63\u5728\u7b49\u5f85\u54cd\u5e94");
            return;
        }
        if (pendingData.size() == 0) {
            dataCallback.onError("\u6ca1\u6709\u53ef\u53d1\u9001\u6570\u636e");
            return;
        }
        // Chunks go out in list order. Replacing dataListener here routes every later write error,
        // reply or response timeout to this caller's callback.
        pendingWrites.addAll(pendingData);
        dataListener = dataCallback;
        writeNextChunk();
    }

    /**
     * These are filled in by onServicesDiscovered, and writeNextChunk needs writeCharacteristic to
     * send anything.
     */
    BluetoothGattService service = null;

    BluetoothGattCharacteristic writeCharacteristic = null;

    BluetoothGattCharacteristic readCharacteristic = null;

    /**
     * FIFO of chunks still to be written; it is replaced with an empty list on any write failure
     * or disconnect.
     */
    private ArrayList<byte[]> pendingWrites = new ArrayList<byte[]>();

    /**
     * Set by the notify step of the handshake, so that when the following writes finish the
     * connection is reported complete instead of starting a response timer.
     */
    private boolean closeAfterWrite = false;

    /**
     * Writes only the head chunk; the next one goes out from onCharacteristicWrite, because
     * Android accepts one outstanding GATT write at a time. Callers must ensure the queue is not
     * empty.
     */
    private void writeNextChunk() {
        if ((gatt == null) || (writeCharacteristic == null)) {
            // On any failure the queue is dropped before the error is reported, which leaves send
            // free to accept a new request.
            pendingWrites = new ArrayList<byte[]>();
            dataListener.onError("\u672a\u8fde\u63a5\u84dd\u7259\u8bbe\u5907");
            return;
        }
        byte[] value = pendingWrites.get(0);
        // The chunk is removed before it is written, so a failed chunk is not retried.
        pendingWrites.remove(0);
        if (!writeCharacteristic.setValue(value)) {
            pendingWrites = new ArrayList<byte[]>();
            dataListener.onError("\u5199\u6570\u636e\u5931\u8d251");
            return;
        }
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            pendingWrites = new ArrayList<byte[]>();
            dataListener.onError("\u5199\u6570\u636e\u5931\u8d251");
            return;
        }
    }

    /**
     * 扫描结果回调，所有回调不在主线程
     */
    public interface ScanCallback {
        /**
         * 成功回调
         * @param device 蓝牙设备
         */
        void onDeviceFound(BluetoothDevice device);

        /**
         * 错误回调
         * @param msg 错误原因
         */
        void onScanError(String msg);
    }

    /**
     * 连接结果回调，所有回调不在主线程
     */
    public interface ConnectCallback {
        /**
         * 成功回调
         */
        void onConnected();

        /**
         * 错误回调
         * @param msg 错误原因描述
         */
        void onConnectError(String msg);
    }

    /**
     * 断开连接回调，所有回调不在主线程
     */
    public interface DisconnectCallback {
        /**
         * 连接断开事件
         */
        void onDisconnected();
    }

    /**
     * 数据发送结果和数据接收回调，所有回调不在主线程
     */
    public interface DataCallback {
        /**
         * 错误回调
         * @param msg 错误原因描述
         */
        void onError(String msg);

        /**
         * 数据接收成功回调
         * @param value 设备回传数据
         */
        void onData(byte[] value);
    }

    /**
     * Called for each advertisement seen during a scan. With a filter set, devices with a null
     * name are skipped and the rest must start with the prefix; for example, filter "ABC" passes
     * "ABC-01" but not "XABC".
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
            if (deviceNameFilter == null || deviceNameFilter.length() == 0) {
                scanListener.onDeviceFound(bluetoothDevice);
            } else {
                if ((bluetoothDevice.getName() != null) && bluetoothDevice.getName().startsWith(deviceNameFilter)) {
                    scanListener.onDeviceFound(bluetoothDevice);
                }
            }
        }
    };

    /**
     * A connection proceeds as: connected state, then discoverServices, then onServicesDiscovered,
     * then the descriptor write, then either onConnected directly (protocol type 2) or a handshake
     * carried over notifications.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // On disconnect the queue is dropped, the handle is closed, and the field is cleared
            // so connect can run again. The parameter shadows the field, hence
            // BleManager.this.gatt.
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                cancelConnectTimer();
                pendingWrites = new ArrayList<byte[]>();
                gatt.close();
                BleManager.this.gatt = null;
                if (disconnectListener != null) {
                    disconnectListener.onDisconnected();
                }
            } else if (newState == BluetoothGatt.STATE_CONNECTED) {
                // Discovery starts as soon as the link is up, and a refused request ends the
                // attempt.
                if (!gatt.discoverServices()) {
                    disconnect();
                    connectListener.onConnectError("\u53d1\u73b0\u670d\u52a1\u5931\u8d251");
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Every failure in this method closes the link and reports to the connect listener,
            // with a distinct message for each missing item.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                disconnect();
                connectListener.onConnectError("\u53d1\u73b0\u670d\u52a1\u5931\u8d252");
            } else {
                // The service, write and notify characteristics are looked up in that order with
                // the UUIDs from configure, and the first one missing ends the attempt.
                service = gatt.getService(serviceUuid);
                if (service != null) {
                    writeCharacteristic = service.getCharacteristic(writeCharUuid);
                    if (writeCharacteristic != null) {
                        readCharacteristic = service.getCharacteristic(readCharUuid);
                        if (readCharacteristic != null) {
                            // 设置readCharacteristic返回的通知
                            gatt.setCharacteristicNotification(readCharacteristic, true);

                            // 设置描述意图
                            BluetoothGattDescriptor descriptor = readCharacteristic.getDescriptor(UUID.fromString
                                    ("00002902-0000-1000-8000-00805f9b34fb"));
                            // The configured notify value goes into the standard client
                            // characteristic configuration descriptor (0x2902), and the outcome
                            // arrives in onDescriptorWrite.
                            descriptor.setValue(notifyValue);
                            // 写入意图
                            gatt.writeDescriptor(descriptor);
                        } else {
                            disconnect();
                            connectListener.onConnectError("\u8bbe\u5907\u5de5\u4f5c\u670d\u52a1ID\u4e0b\u4e0d\u5b58\u5728\u8bfb\u7279\u5f81");
                        }
                    } else {
                        disconnect();
                        connectListener.onConnectError("\u8bbe\u5907\u5de5\u4f5c\u670d\u52a1ID\u4e0b\u4e0d\u5b58\u5728\u5199\u7279\u5f81");
                    }
                } else {
                    disconnect();
                    connectListener.onConnectError("\u8bbe\u5907\u4e0d\u5b58\u5728\u5de5\u4f5c\u670d\u52a1ID");
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Each completed chunk write drives the queue. On success the next chunk is written;
            // once the queue is empty, the batch either finishes the handshake (closeAfterWrite)
            // or starts a 10-second wait for the reply.
            super.onCharacteristicWrite(gatt, characteristic, status);
            HexLogger.log(characteristic.getValue());
            // A failure drops the queue and clears closeAfterWrite. It is reported to the connect
            // listener while a connection is still being set up (connectTimer non-null), and to
            // the data listener otherwise.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                pendingWrites = new ArrayList<byte[]>();
                closeAfterWrite = false;
                if (connectTimer != null) {
                    connectListener.onConnectError("\u5199\u6570\u636e\u5931\u8d252");
                } else {
                    dataListener.onError("\u5199\u6570\u636e\u5931\u8d252");
                }
            } else {
                if (pendingWrites.size() > 0) {
                    writeNextChunk();
                } else {
                    if (closeAfterWrite) {
                        closeAfterWrite = false;
                        cancelConnectTimer();
                        connectListener.onConnected();
                    } else {
                        // The response timer (10*1000 ms) marks that a reply is awaited; it is
                        // cleared by onStatus, by a decode error, or by this timeout.
                        responseTimer = new Timer();
                        responseTimeoutTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Clearing the timer before reporting lets the callback issue a
                                // new send straight away.
                                cancelResponseTimer();
                                dataListener.onError("\u8bbe\u5907\u54cd\u5e94\u8d85\u65f6");
                            }
                        };
                        responseTimer.schedule(responseTimeoutTask, 10*1000L);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Null or empty notifications are ignored; anything else is decoded according to
            // protocolType, and the results come back through the listener below.
            byte[] value = characteristic.getValue();
            HexLogger.log(value);
            if ((value != null) && (value.length > 0)) {
                FrameDecoder.decode(protocolType, value, new FrameDecoder.FrameListener() {
                    @Override
                    public void onMessage(byte[] data) {
                        HexLogger.log(data);
                        // A message frame is answered with the handshake packets. send replaces
                        // dataListener with this no-op callback, so write errors and the response
                        // timeout that follows are absorbed silently.
                        send(HandshakeMessages.buildHandshake(), new DataCallback() {
                            @Override
                            public void onError(String msg) {

                            }

                            @Override
                            public void onData(byte[] value) {

                            }
                        });
                    }

                    @Override
                    public void onNotify(byte[] data) {
                        HexLogger.log(data);
                        // The wait is cleared first because send refuses data while responseTimer
                        // is set. closeAfterWrite then makes the completed wake write report the
                        // connection as established.
                        cancelResponseTimer();
                        closeAfterWrite = true;
                        send(HandshakeMessages.buildWake(), new DataCallback() {
                            @Override
                            public void onError(String msg) {

                            }

                            @Override
                            public void onData(byte[] value) {

                            }
                        });
                    }

                    @Override
                    public void onStatus(byte[] value) {
                        HexLogger.log(value);
                        // A status frame is the reply to the last send: the wait ends and the raw
                        // value goes to the current data listener.
                        cancelResponseTimer();
                        dataListener.onData(value);
                    }

                    @Override
                    public void onError(String msg) {
                        // A decode error fails the connection while one is being set up and, if a
                        // reply is awaited, is also reported as a data error, so both can fire for
                        // the same frame.
                        if (connectTimer != null) {
                            disconnect();
                            connectListener.onConnectError("\u5fae\u4fe1\u534f\u8bae\u63e1\u624b\u5931\u8d25");
                        }

                        if (responseTimer != null) {
                            cancelResponseTimer();
                            dataListener.onError(msg);
                        }
                    }
                });
            }
        }
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                disconnect();
                connectListener.onConnectError("\u6fc0\u6d3b\u84dd\u72592902\u7279\u5f81\u5931\u8d25");
            } else {
                // For other protocol types, onConnected is reached only through the
                // closeAfterWrite path after a notify frame.
                if (protocolType == 2) {
                    cancelConnectTimer();
                    connectListener.onConnected();
                }
            }
        }




    };
}
