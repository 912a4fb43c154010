/*
 * Runs one shared Bluetooth LE link: it scans for devices, connects over GATT, turns on
 * indications for one fixed service, writes outgoing frames one at a time and rebuilds incoming
 * notifications into protocol messages for a single result callback. A connection goes through
 * connect, the state callback, service discovery and the descriptor write, then a handshake the
 * device drives. onConnected fires only after a finished batch whose first frame equals a fixed
 * init frame has been written while awaitingInit is set. Buffers, listeners and packet lists are
 * instance fields shared by the caller's thread, timer threads and Bluetooth callbacks.
 */
package com.zalratec.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleManager {

    /**
     * The instance is created when this nested class is first initialized, which happens on the
     * first getInstance call.
     */
    private static class SingletonHolder {
        public static BleManager instance = new BleManager();
    }

    public static BleManager getInstance() {
        return SingletonHolder.instance;
    }

    private BleManager() {

    }

    /**
     * Static switch read by the scan and write callbacks; nothing else depends on it.
     */
    public static boolean debug;

    //-------------------------------搜索蓝牙器件---------------------------------------------

    public interface ScanListener {
        /**
         * Called once for each distinct device in the current scan, from the scan callback.
         */
        void onDeviceFound(BluetoothDevice device);
        /**
         * Called with a message when the adapter is off or the scan cannot start; in both cases no
         * scan is running afterwards.
         */
        void onScanFailed(String message);
    }

    private ScanListener scanListener = null;
    /**
     * Devices already reported in the current scan. Each startScan recreates it, so a new scan
     * reports devices that an earlier scan already found.
     */
    private ArrayList<BluetoothDevice> scanResults = null;

    public void startScan(ScanListener listener) {
        scanListener = listener;
        scanResults = new ArrayList<BluetoothDevice>();
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            if(scanListener != null) scanListener.onScanFailed("蓝牙未开启");
            return;
        }
        // Ends any scan still running with the same callback before a new one starts.
        stopScan();
        if(!BluetoothAdapter.getDefaultAdapter().startLeScan(leScanCallback)) {
            if(scanListener != null) scanListener.onScanFailed("搜索失败");
        }
    }

    public void stopScan() {
        BluetoothAdapter.getDefaultAdapter().stopLeScan(leScanCallback);
    }

    /**
     * Uses list membership, by BluetoothDevice equality, to report each device once per scan; a
     * repeat advertisement returns early.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if(scanResults.indexOf(device) < 0) {
                scanResults.add(device);
            }
            else {
                return;
            }
            if(debug) {
                device.getName();
                device.getAddress();
            }
            if(scanListener != null) scanListener.onDeviceFound(device);
        }
    };

    //-------------------------------连接蓝牙器件---------------------------------------------

    public interface ConnectionListener {
        /**
         * Fires after the init exchange that follows the raw GATT connection completes, not when
         * the link itself comes up.
         */
        void onConnected();
        /**
         * Fires when the adapter is off, the service or a characteristic is missing, discovery
         * fails, or the timer expires; except for the adapter case, a disconnect is also
         * requested.
         */
        void onConnectFailed(String message);
        /**
         * Fires from the state callback whenever a GATT disconnect is reported.
         */
        void onDisconnected();
    }

    private ConnectionListener connectListener = null;
    /**
     * Guards the whole sequence from connect through the handshake; success and explicit failures
     * cancel it.
     */
    private Timer connectTimer = null;
    private TimerTask connectTimeoutTask = null;

    /**
     * Current connection handle. It is static, and each connect closes the previous handle before
     * replacing it.
     */
    public static BluetoothGatt gatt = null;
    private BluetoothGattService service = null;
    private BluetoothGattCharacteristic writeCharacteristic = null;
    private BluetoothGattCharacteristic notifyCharacteristic = null;
    /**
     * Hex text of the message being assembled from notifications. Null means the next notification
     * starts a new message and carries its header.
     */
    private String receiveBuffer = null;
    /**
     * Declared message length in bytes; the buffer holds two hex chars per byte, so it is compared
     * against twice this value.
     */
    private int expectedLength = 0;
    /**
     * Payloads of a multi-packet reply, kept until expectedPackets have arrived. Null or empty
     * means the next payload is treated as the first packet.
     */
    private ArrayList<String> receivedPackets = null;
    private int expectedPackets = 0;
    private boolean awaitingInit = false;       //等待连接后的初始化操作结果指令
    private boolean servicesRequested = false;  //回调函数onConnectionStateChange()可能多次收到连接通知，保护之

    /**
     * Clears all link and receive state and closes any earlier handle before the adapter check. A
     * failed call therefore also leaves no old connection. awaitingInit is raised so the next
     * matching init batch reports onConnected. timeout is in seconds, and autoConnect false asks
     * for a direct connection.
     */
    public void connect(Context context, BluetoothDevice device, int timeout ,ConnectionListener listener) {
        servicesRequested = false;
        connectListener = listener;
        if(gatt != null) {
            gatt.close();
        }
        gatt = null;
        service = null;
        writeCharacteristic = null;
        notifyCharacteristic = null;
        receiveBuffer = null;
        expectedLength = 0;
        receivedPackets = null;
        expectedPackets = 0;
        awaitingInit = true;
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            if(connectListener != null) connectListener.onConnectFailed("蓝牙未开启");
            return;
        }
        // Started before connectGatt so the limit covers discovery and the handshake as well.
        startConnectTimeout(timeout);
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /**
     * In these methods the gatt parameter shadows the static field, so the calls go to the handle
     * that raised the event.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if(newState == BluetoothProfile.STATE_CONNECTED) {
                if(!servicesRequested) {
                    servicesRequested = true;
                    gatt.discoverServices();
                }
            }
            else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closing the handle and dropping the characteristics makes later sendFrames calls
                // fail as not connected until connect runs again.
                servicesRequested = false;
                if(connectListener != null) connectListener.onDisconnected();
                gatt.close();
                notifyCharacteristic = null;
                writeCharacteristic = null;
                service = null;
                receiveBuffer = null;
                expectedLength = 0;
                receivedPackets = null;
                expectedPackets = 0;
            }
        }
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if(status == BluetoothGatt.GATT_SUCCESS) {//发现新服务
                // All three UUIDs use the Bluetooth base form. A missing service or characteristic
                // ends the attempt with a disconnect and a failure report.
                service = gatt.getService(UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb"));
                if(service == null) {
                    gatt.disconnect();
                    cancelConnectTimer();
                    if(connectListener != null) connectListener.onConnectFailed("服务不存在");
                    return;
                }
                writeCharacteristic = service.getCharacteristic(UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb"));
                notifyCharacteristic = service.getCharacteristic(UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb"));
                if(writeCharacteristic == null || notifyCharacteristic == null) {
                    gatt.disconnect();
                    cancelConnectTimer();
                    if(connectListener != null) connectListener.onConnectFailed("服务特征不存在");
                    return;
                }
                // Local routing is enabled first. Then the standard Client Characteristic
                // Configuration descriptor (0x2902) gets the indication value, so the device
                // starts sending to onCharacteristicChanged.
                gatt.setCharacteristicNotification(notifyCharacteristic, true);
                BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            else {//发现服务失败
                gatt.disconnect();
                cancelConnectTimer();
                if(connectListener != null) connectListener.onConnectFailed("发现服务失败");
            }
        }
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if(debug) {
                HexUtils.bytesToHex(characteristic.getValue());
            }
            sentIndex += 1;
            sendNextFrame();
        }
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            String frame = HexUtils.bytesToHex(characteristic.getValue());
            if(receiveBuffer == null) {
                if(frame.length() >= 8) {
                    if(frame.startsWith("FE01")) {
                        expectedLength = Integer.parseInt(frame.substring(4, 8), 16);
                    }
                }
                receiveBuffer = "";
            }
            receiveBuffer += frame;
            if(receiveBuffer.length() >= expectedLength * 2) {//数据已接收完整
                if(receiveBuffer.length() > expectedLength * 2) {
                    if(resultListener != null) resultListener.onResult(receiveBuffer, "数据长度大于标识长度");
                    receiveBuffer = null;
                    expectedLength = 0;
                }
                else {
                    if(receiveBuffer.length() >= 12) {
                        // Chars 8..12 hold a 16-bit type. Two of the handled values trigger an
                        // automatic reply, and the third carries data to decode.
                        int type = Integer.parseInt(receiveBuffer.substring(8, 12), 16);//对接收字符串进行解码
                        if(type == 0x2711) {//返回硬件ACK
                            receiveBuffer = null;
                            expectedLength = 0;
                            // Calling sendFrames with a null callback also clears resultListener,
                            // so a caller waiting on an earlier send gets no result from this
                            // exchange.
                            sendFrames(CommandBuilder.authResponseCommand(), null);
                        }
                        else if(type == 0x2713) {//返回硬件NAK
                            receiveBuffer = null;
                            expectedLength = 0;
                            sendFrames(CommandBuilder.initResponseCommand(), null);
                        }
                        else if(type == 0x2712) {//数据长度正确，开始解析协议
                            // Needs at least 36 hex chars (18 bytes); the payload starts after the
                            // first 16 chars (8 bytes).
                            if(receiveBuffer.length() >= 36) {
                                String payload = receiveBuffer.substring(16);
                                receiveBuffer = null;
                                expectedLength = 0;
                                // Payload chars 6..8 give the data length in bytes, and the data
                                // starts at char 8. Example: dataLen 0x05 needs a payload of at
                                // least 18 chars and takes chars 8..18.
                                int dataLen = Integer.parseInt(payload.substring(6, 8), 16);
                                if(payload.length() >= 8 + dataLen * 2) {
                                    String data = payload.substring(8, 8 + dataLen * 2);
                                    // Only the first packet's sequence byte (data chars 4..6) is
                                    // read. A value of 0x80 or more gives the packet count as seq
                                    // − 0x80 + 1, so 0x82 means 3 packets. Later packets are
                                    // appended without a sequence check.
                                    if((receivedPackets == null) || (receivedPackets.size() == 0)) {//仅接受第1帧数据
                                        int seq = Integer.parseInt(data.substring(4, 6), 16);
                                        if(seq >= 0x80) {
                                            expectedPackets = seq - 0x80 + 1;
                                            receivedPackets = new ArrayList<String>();
                                        }
                                        else {//步骤1异常
                                            if(resultListener != null) resultListener.onResult(data, "数据协议包序异常");
                                            // receivedPackets stays unset, so the next payload is
                                            // again treated as the first packet.
                                            return;
                                        }
                                    }
                                    receivedPackets.add(data);
                                    if(receivedPackets.size() == expectedPackets) {
                                        for(int i = 0; i < receivedPackets.size(); i += 1) {
                                            String dataStr = receivedPackets.get(i);
                                            int BccData = 0;
                                            // XORs every byte between the first and the last, then
                                            // compares the result with the last byte. Example:
                                            // AA010203 gives 01^02 = 03, which matches the final
                                            // 03.
                                            for(int j = 2; j < dataStr.length() - 2; j += 2) {
                                                BccData ^= Integer.parseInt(dataStr.substring(j, j + 2), 16);
                                            }
                                            String BccStr = dataStr.substring(dataStr.length() - 2);//数据BCC码
                                            int BccOrginal = Integer.parseInt(BccStr, 16);
                                            // One mismatch throws away the whole collection,
                                            // including packets that passed.
                                            if(BccData != BccOrginal) {
                                                receivedPackets = null;
                                                expectedPackets = 0;
                                                if(resultListener != null) resultListener.onResult(null, "数据BCC校验失败");
                                                return;
                                            }
                                        }
                                        String collectData = "";
                                        for(int i = 0; i < receivedPackets.size(); i += 1) {
                                            String dataStr = receivedPackets.get(i);
                                            int min = 4 + 2 + 2;//除去包序等头部，尾部去掉2个BCC码字符
                                            int max = dataStr.length() - 2;
                                            // Example: a 10-byte packet (20 chars) contributes
                                            // chars 8..18, its 5 middle bytes. Packets shorter
                                            // than 5 bytes add nothing.
                                            if(min <= max) {
                                                dataStr = dataStr.substring(min, max);
                                                collectData += dataStr;
                                            }
                                        }
                                        receivedPackets = null;
                                        expectedPackets = 0;
                                        // A null error marks success; collectData may be empty.
                                        if(resultListener != null) resultListener.onResult(collectData, null);
                                    }
                                }
                                else {
                                    // The buffers were already reset above, so only the payload is
                                    // reported.
                                    if(resultListener != null) resultListener.onResult(payload, "数据协议长度异常");
                                }
                            }
                            else {//步骤3异常
                                if(resultListener != null) resultListener.onResult(receiveBuffer, "数据协议结构异常");
                                receiveBuffer = null;
                                expectedLength = 0;
                            }
                        }
                        else {//步骤2异常
                            if(resultListener != null) resultListener.onResult(receiveBuffer, "数据长度不足，数据类型获取失败");
                            receiveBuffer = null;
                            expectedLength = 0;
                        }
                    }
                    else {
                        if(resultListener != null) resultListener.onResult(receiveBuffer, "数据长度不足，数据类型获取失败");
                        receiveBuffer = null;
                        expectedLength = 0;
                    }
                }
            }
        }
    };

    /**
     * Replaces any running connect timer. timeout is in seconds, and values outside 1..60 become
     * 20, so 0 and 90 both give 20000 ms. On expiry it reports the failure first and then asks the
     * link to disconnect, after which onDisconnected may also fire.
     */
    private void startConnectTimeout(int timeout) {
        cancelConnectTimer();
        connectTimer = new Timer();
        connectTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                cancelConnectTimer();
                if(connectListener != null) connectListener.onConnectFailed("连接超时");
                if(gatt != null) gatt.disconnect();
            }
        };
        if((timeout <= 0) || (timeout > 60)) {
            timeout = 20;
        }
        connectTimer.schedule(connectTimeoutTask, timeout * 1000);
    }

    /**
     * Cancels and nulls both the task and the timer, so it can be called repeatedly, including
     * from the timer's own task.
     */
    private void cancelConnectTimer() {
        if(connectTimeoutTask != null) {
            connectTimeoutTask.cancel();
            connectTimeoutTask = null;
        }
        if(connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    //-------------------------------使用蓝牙发送数据帧---------------------------------------------

    public interface ResultCallback {
        /**
         * When error is null, result is the rebuilt data hex. Otherwise error holds a message, and
         * result may be empty, partial data, the raw buffer or null.
         */
        void onResult(String result, String error);
    }

    /**
     * Only one callback is pending at a time. Each sendFrames replaces it, including the automatic
     * handshake replies.
     */
    private ResultCallback resultListener = null;

    /**
     * Needs a discovered write characteristic; without one it fails at once on the caller's
     * thread. It clears the receive state so the next reply belongs to this batch, then starts the
     * write chain at index 0.
     */
    public void sendFrames(ArrayList<byte[]> frames, ResultCallback listener) {
        if(writeCharacteristic == null) {
            if(listener != null) listener.onResult("", "蓝牙未连接");
            return;
        }
        resultListener = listener;
        receiveBuffer = null;
        expectedLength = 0;
        receivedPackets = null;
        expectedPackets = 0;
        pendingFrames = frames;
        sentIndex = 0;
        sendNextFrame();
    }

    /**
     * The batch being written and the index of its next frame. sentIndex advances only in
     * onCharacteristicWrite.
     */
    private ArrayList<byte[]> pendingFrames = null;
    private int sentIndex = 0;
    private Timer sendTimer = null;
    private TimerTask sendTimerTask = null;

    /**
     * Each frame is written from a fresh Timer about 5 ms later, off the calling thread. When the
     * index reaches the batch size, the batch is done. If the init phase is still open and the
     * batch's first frame equals the fixed init frame, the connect timer stops and onConnected
     * fires.
     */
    private void sendNextFrame() {
        cancelSendTimer();
        if(sentIndex == pendingFrames.size()) {
            if(awaitingInit && HexUtils.bytesToHex(pendingFrames.get(0)).equals("FE0100164E2300020A06080012024F4B10001800")) {//第1次数据交换，而且是手机发送初始化指令成功
                cancelConnectTimer();
                awaitingInit = false;
                if(connectListener != null) connectListener.onConnected();
            }
            return;
        }
        sendTimer = new Timer();
        sendTimerTask = new TimerTask() {
            @Override
            public void run() {
                cancelSendTimer();
                // A null frame ends the chain without a write, so onCharacteristicWrite does not
                // continue it.
                if(pendingFrames.get(sentIndex) == null) {
                    return;
                }
                // If setValue fails or the characteristic is gone, an error is reported and the
                // chain stops here.
                if(writeCharacteristic == null || !writeCharacteristic.setValue(pendingFrames.get(sentIndex))) {
                    if(resultListener != null) resultListener.onResult(null,"写特征值失败");
                    return;
                }
                if(gatt == null) return;
                if(!gatt.writeCharacteristic(writeCharacteristic))  {//此函数非阻塞
                    if(resultListener != null) resultListener.onResult(null,"发送数据失败");
                }
            }
        };
        sendTimer.schedule(sendTimerTask, 5);
    }

    private void cancelSendTimer() {
        if(sendTimerTask != null) {
            sendTimerTask.cancel();
            sendTimerTask = null;
        }
        if(sendTimer != null) {
            sendTimer.cancel();
            sendTimer = null;
        }
    }

    public interface Listener {
    }

    private Listener pendingCallback = null;
    private ArrayList<String> pendingResponses = null;

}
