/*
 * Owns one GATT connection and carries hex commands over it. It connects directly or by scanning
 * for a name prefix, finds the FEE7 service, enables notifications, and answers the device's
 * AirSync auth and init requests. After init the link is ready and a version query sets connected.
 * send splits a command into 33 frames, wraps each frame in an AirSync push packet, and cuts
 * packets into 20-byte chunks, writing each chunk after the previous write completes.
 * Notifications are reassembled into packets and then frames, and the joined reply goes to the
 * single pending listener unless the reply timeout fires first on the handler thread.
 */
package com.dalviza.blecardsdk.libaries.card_service.command;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.dalviza.blecardsdk.libaries.ble.callback.BleConnectCallback;
import com.dalviza.blecardsdk.libaries.ble.data.ScanResult;
import com.dalviza.blecardsdk.libaries.ble.exception.BleException;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.BleDeviceInfo;
import com.dalviza.blecardsdk.libaries.command_mode.base.entitys.CommandStack;
import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;
import com.dalviza.blecardsdk.libaries.sdk_config.SDKConfig;
import com.dalviza.blecardsdk.libaries.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * 蓝牙通道（WX33）：连接FEE7服务，完成微信AirSync握手后查询设备版本；
 * 指令按33协议分帧（33 SN CTL LEN DATA BCC，每帧最多95字节），每帧装入AirSync推送包（30001），按20字节写入；
 * 设备通过AirSync（10002/30001）返回33帧，拼帧后交给当前等待的应答。
 */
public class BleManager {
    private static final UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int CHUNK = 20;
    private static final int FRAME_DATA_MAX = 95;
    /**
     * If no device with a matching name appears within 10 seconds, the scan stops and an error is
     * reported.
     */
    private static final long SCAN_TIMEOUT = 10000L;
    /**
     * Request ids arrive from the device and response ids are sent back. 30001 is used in both
     * directions to carry data.
     */
    private static final int CMD_REQ_AUTH = 10001, CMD_REQ_SEND_DATA = 10002, CMD_REQ_INIT = 10003;
    private static final int CMD_RESP_AUTH = 20001, CMD_RESP_INIT = 20003, CMD_PUSH_RECV_DATA = 30001;
    /** 设备版本查询（A5 C1） */
    private static final String VERSION_CMD = "A5", VERSION_SUB = "C1";

    /** 一条指令的应答：data为去掉指令类型字节后的数据 */
    public interface ResponseListener {
        void onResponse(String data);

        void onError(String message);
    }

    private final TicketStore ticketStore;
    private final Context context;
    private final Handler handler;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BleConnectCallback connectCallback;
    private ScanResult scanResult;
    private BleDeviceInfo deviceInfo;
    private BluetoothAdapter.LeScanCallback scanCallback;
    /**
     * Kept while a prefix scan is wanted, so configure can restart it after permissions are
     * granted. Cleared on a match, on scan timeout, or on disconnect.
     */
    private String[] pendingPrefixes;
    /**
     * linkReady is set when the init response is queued and gates send; connected is set only
     * after the version reply. Both are volatile because GATT callbacks and callers run on
     * different threads.
     */
    private volatile boolean linkReady;
    private volatile boolean connected;
    /**
     * Reply timeout in milliseconds; send reads it each time it arms pendingTimeout.
     */
    private int timeoutMillis = 5000;
    /**
     * Incremented before every packet, so the first packet carries 1. Only the low 16 bits are
     * written.
     */
    private short sequence;
    /**
     * Frame serial number, cycling from 0 to 8 across all frames sent, whatever the command.
     */
    private int frameSerial;

    /**
     * Outgoing 20-byte pieces waiting to be written; writing stays true while one piece is in
     * flight.
     */
    private final LinkedList<byte[]> chunks = new LinkedList<>();
    private boolean writing;
    /**
     * Only one listener waits at a time, and a new send replaces it without notifying the old one.
     */
    private ResponseListener pending;
    /**
     * Armed by send. If no final frame arrives in time, it fails the pending listener.
     */
    private final Runnable pendingTimeout = new Runnable() {
        @Override
        public void run() {
            fail("指令超时");
        }
    };

    /**
     * Buffers for a partially received AirSync packet and for the data of a partially received
     * multi-frame reply.
     */
    private ByteArrayOutputStream airSync = new ByteArrayOutputStream();
    private StringBuilder frameData = new StringBuilder();

    public BleManager(TicketStore ticketStore, Context context) {
        this.ticketStore = ticketStore;
        this.context = context.getApplicationContext();
        HandlerThread thread = new HandlerThread("CardBleManager");
        thread.start();
        // Scan and reply timeouts run on this dedicated looper thread, not on the main thread.
        handler = new Handler(thread.getLooper());
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public BleDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setTimeout(int millis) {
        this.timeoutMillis = millis;
    }

    /** 权限请求结果：授权后继续等待中的扫描 */
    public void configure(int action, String[] permissions, int[] grantResults) {
        Logger.info(this, "configure action=" + action + " permissions=" + Arrays.toString(permissions));
        // Any denied permission leaves the scan waiting. An empty grantResults counts as all
        // granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (pendingPrefixes != null && scanCallback == null) {
            startScan(pendingPrefixes);
        }
    }

    /**
     * Stores the callback, the device and a fresh BleDeviceInfo before connecting, because the
     * GATT callbacks and queryVersion read them.
     */
    public synchronized void connect(ScanResult result, BleConnectCallback callback) {
        this.connectCallback = callback;
        this.scanResult = result;
        BluetoothDevice device = result.getDevice();
        deviceInfo = new BleDeviceInfo(device.getName(), device.getAddress());
        Logger.info(this, "连接设备 " + device.getAddress());
        // autoConnect is false. The callback ignores events from any BluetoothGatt other than the
        // one stored here.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /** 扫描名称以任一前缀开头（不区分大小写）的设备并连接 */
    public synchronized void connectByNamePrefix(String[] prefixes, BleConnectCallback callback) {
        this.connectCallback = callback;
        this.pendingPrefixes = prefixes;
        startScan(prefixes);
    }

    private void startScan(final String[] prefixes) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter, or with Bluetooth off, the error is reported at once and no timeout
        // is armed.
        if (adapter == null || !adapter.isEnabled()) {
            connectCallback.onConnectError(new BleException("蓝牙未开启"));
            return;
        }
        scanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                String name = device.getName();
                if (name == null) {
                    return;
                }
                for (String prefix : prefixes) {
                    // The match ignores case, so prefix abc matches a device named ABC123.
                    if (name.toLowerCase().startsWith(prefix.toLowerCase())) {
                        synchronized (BleManager.this) {
                            // Scan results can keep arriving after a match. This identity check,
                            // made under the lock, lets only the first match connect, and none
                            // connects after a timeout or stop.
                            if (scanCallback != this) {
                                return;
                            }
                            stopScan();
                            pendingPrefixes = null;
                            connect(new ScanResult(device), connectCallback);
                        }
                        return;
                    }
                }
            }
        };
        // The timeout is armed before the scan starts, so stopScan can cancel it if starting
        // fails.
        handler.postDelayed(scanTimeout, SCAN_TIMEOUT);
        if (!adapter.startLeScan(scanCallback)) {
            stopScan();
            connectCallback.onConnectError(new BleException("扫描启动失败"));
        }
    }

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            synchronized (BleManager.this) {
                if (scanCallback == null) {
                    return;
                }
                stopScan();
                pendingPrefixes = null;
            }
            // Called after the lock is released, so the callback runs without holding this
            // object's monitor.
            connectCallback.onConnectError(new BleException("未扫描到设备"));
        }
    };

    private void stopScan() {
        // Also cancels the scan timeout, so stopping after a match prevents a late not-found
        // error.
        handler.removeCallbacks(scanTimeout);
        if (scanCallback != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.stopLeScan(scanCallback);
            }
            scanCallback = null;
        }
    }

    public synchronized void disconnect() {
        stopScan();
        pendingPrefixes = null;
        // gatt is cleared before disconnecting, so the resulting state callback fails its gatt
        // check and onDisConnected is not called for a requested disconnect.
        BluetoothGatt old = gatt;
        gatt = null;
        linkReady = false;
        connected = false;
        if (old != null) {
            old.disconnect();
            old.close();
        }
        // Any waiting command receives a disconnected error.
        fail("连接已断开");
    }

    /**
     * 发送一条33协议指令：cmd为指令类型（如A3），payload为指令数据
     */
    public void send(String cmd, String payload, ResponseListener listener) {
        synchronized (this) {
            // Requests fail immediately until the init request has been answered; the version
            // query passes because linkReady is set just before it.
            if (gatt == null || !linkReady) {
                listener.onError("设备未连接");
                return;
            }
            pending = listener;
            // Discards any half-received reply left from a previous command.
            frameData.setLength(0);
            String data = cmd + payload;
            // Frame count is the byte length divided by 95, rounded up, with a minimum of 1. For
            // example, 200 bytes give 3 frames of 95, 95 and 10 bytes.
            int count = Math.max(1, (data.length() / 2 + FRAME_DATA_MAX - 1) / FRAME_DATA_MAX);
            for (int i = 0; i < count; i++) {
                int end = Math.min(data.length(), (i + 1) * FRAME_DATA_MAX * 2);
                // remaining counts down to 0, so the last frame's CTL low bits are 0 and only the
                // first frame has 0x80.
                String frame = buildFrame(data.substring(i * FRAME_DATA_MAX * 2, end), i == 0, count - 1 - i);
                queue(airSyncPacket(CMD_PUSH_RECV_DATA, pushBody(HexEncoder.hexToBytes(frame))));
            }
            handler.removeCallbacks(pendingTimeout);
            // The timeout is rearmed for each command and covers both the writing and the wait for
            // the reply.
            handler.postDelayed(pendingTimeout, timeoutMillis);
        }
        // Runs outside the lock. If a chunk is already in flight it returns at once, and
        // onCharacteristicWrite carries the queue on.
        writeNext();
    }

    /** 33帧：33 SN CTL LEN DATA BCC，CTL最高位为首帧标志，低7位为剩余帧数，BCC为SN到DATA的异或 */
    private String buildFrame(String data, boolean first, int remaining) {
        String body = HexEncoder.intToHex(frameSerial) + HexEncoder.intToHex((first ? 0x80 : 0) | remaining)
                + HexEncoder.intToHex(data.length() / 2) + data;
        // The serial is shared across commands and wraps modulo 9.
        frameSerial = (frameSerial + 1) % 9;
        // BCC covers SN through DATA but not the leading 33. For example, body 00 80 01 A5 gives
        // 00^80^01^A5 = 0x24.
        return "33" + body + HexEncoder.intToHex(xor(HexEncoder.hexToBytes(body)));
    }

    private static int xor(byte[] bytes) {
        int bcc = 0;
        for (byte b : bytes) {
            bcc ^= b & 0xff;
        }
        return bcc;
    }

    /**
     * Encodes a protobuf message: field 1 as empty bytes (0A 00), field 2 as the frame with a
     * varint length (12, length, data), and field 3 as varint 0 (18 00).
     */
    private byte[] pushBody(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x0A);
        out.write(0x00);
        out.write(0x12);
        writeVarint(out, data.length);
        out.write(data, 0, data.length);
        out.write(0x18);
        out.write(0x00);
        return out.toByteArray();
    }

    /** AirSync包：FE 01 总长度(2) 指令号(2) 序号(2) + protobuf包体 */
    private byte[] airSyncPacket(int cmdId, byte[] body) {
        // The total length includes the 8-byte header, so a 10-byte body gives 18, written
        // big-endian as 00 12.
        int length = body.length + 8;
        sequence++;
        byte[] head = {(byte) 0xFE, 0x01, (byte) (length >> 8), (byte) length, (byte) (cmdId >> 8), (byte) cmdId,
                (byte) (sequence >> 8), (byte) sequence};
        // copyOf pads the header out to the full length, leaving room for the body copied in after
        // it.
        byte[] packet = Arrays.copyOf(head, length);
        System.arraycopy(body, 0, packet, 8, body.length);
        return packet;
    }

    /**
     * Writes 7 bits at a time, low group first, setting the high bit on every byte but the last;
     * 300 becomes AC 02.
     */
    private static void writeVarint(ByteArrayOutputStream out, int value) {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    private synchronized void queue(byte[] packet) {
        // A 45-byte packet becomes chunks of 20, 20 and 5 bytes, appended behind anything already
        // queued.
        for (int i = 0; i < packet.length; i += CHUNK) {
            chunks.add(Arrays.copyOfRange(packet, i, Math.min(packet.length, i + CHUNK)));
        }
    }

    /** 逐包写入，上一包写成功（onCharacteristicWrite）后再写下一包 */
    private void writeNext() {
        BluetoothGatt g;
        byte[] chunk;
        synchronized (this) {
            // Only one write may be in flight. It also returns when no link or write
            // characteristic exists yet.
            if (writing || chunks.isEmpty() || gatt == null || writeCharacteristic == null) {
                return;
            }
            writing = true;
            chunk = chunks.poll();
            g = gatt;
        }
        // The write runs outside the lock, using the gatt captured above.
        writeCharacteristic.setValue(chunk);
        // A rejected write drops every queued chunk and fails the pending command.
        if (!g.writeCharacteristic(writeCharacteristic)) {
            synchronized (this) {
                writing = false;
                chunks.clear();
            }
            fail("写数据失败");
        }
    }

    /**
     * The pending listener is taken under the lock, so a timeout, an error and a reply cannot all
     * deliver to it. It is called after the lock is released.
     */
    private void fail(String message) {
        ResponseListener listener;
        synchronized (this) {
            handler.removeCallbacks(pendingTimeout);
            listener = pending;
            pending = null;
            chunks.clear();
        }
        if (listener != null) {
            listener.onError(message);
        }
    }

    private void onAirSyncPacket(byte[] packet) {
        // The command id is read big-endian from header bytes 4 and 5.
        int cmdId = ((packet[4] & 0xff) << 8) | (packet[5] & 0xff);
        switch (cmdId) {
            case CMD_REQ_AUTH:
                // base_response{err_code=0}, aes_session_key为空
                queue(airSyncPacket(CMD_RESP_AUTH, new byte[]{0x0A, 0x02, 0x08, 0x00, 0x12, 0x00}));
                writeNext();
                break;
            case CMD_REQ_INIT:
                // base_response{err_code=0}, user_id_high=0, user_id_low=0
                queue(airSyncPacket(CMD_RESP_INIT, new byte[]{0x0A, 0x02, 0x08, 0x00, 0x10, 0x00, 0x18, 0x00}));
                // Set before the init reply is written, so the version query below passes send's
                // check. Its chunks queue behind the init response.
                linkReady = true;
                writeNext();
                queryVersion();
                break;
            case CMD_REQ_SEND_DATA:
            case CMD_PUSH_RECV_DATA:
                // Everything after the 8-byte header is protobuf. A packet without field 2 is
                // ignored.
                byte[] frame = dataField(Arrays.copyOfRange(packet, 8, packet.length));
                if (frame != null) {
                    onFrame(HexEncoder.bytesToHex(frame));
                }
                break;
            default:
                Logger.warn(this, "未处理的AirSync指令：" + cmdId);
        }
    }

    /** 取protobuf包体中的字段2（bytes） */
    private static byte[] dataField(byte[] body) {
        // Walks tag and value pairs. Varints are skipped, and length-delimited fields are skipped
        // unless they are field 2. Any other wire type ends the walk with null.
        int i = 0;
        while (i < body.length) {
            int[] tag = readVarint(body, i);
            i = tag[1];
            int wire = tag[0] & 7;
            if (wire == 0) {
                i = readVarint(body, i)[1];
            } else if (wire == 2) {
                int[] len = readVarint(body, i);
                int start = len[1];
                if ((tag[0] >>> 3) == 2) {
                    // The end is capped at the body length, so a truncated field returns the bytes
                    // that are present.
                    return Arrays.copyOfRange(body, start, Math.min(body.length, start + len[0]));
                }
                i = start + len[0];
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the value and the next index. It stops at the first byte without the high bit or at
     * the array end, so AC 02 gives 300.
     */
    private static int[] readVarint(byte[] b, int i) {
        int value = 0;
        int shift = 0;
        while (i < b.length) {
            int x = b[i++] & 0xff;
            value |= (x & 0x7F) << shift;
            shift += 7;
            if ((x & 0x80) == 0) {
                break;
            }
        }
        return new int[]{value, i};
    }

    /** 收到一个33帧：校验BCC，拼接数据，最后一帧（剩余0）时交给等待的应答 */
    private void onFrame(String frame) {
        // Ten hex characters is the smallest frame: 33, SN, CTL, LEN and BCC with no data.
        if (!frame.startsWith("33") || frame.length() < 10) {
            fail("帧头错误：" + frame);
            return;
        }
        int ctl = HexEncoder.hexToInt(frame.substring(4, 6));
        int len = HexEncoder.hexToInt(frame.substring(6, 8));
        if (frame.length() < 10 + len * 2) {
            fail("帧长度错误：" + frame);
            return;
        }
        // Anything after the declared data and its BCC is ignored.
        String body = frame.substring(2, 8 + len * 2);
        int bcc = HexEncoder.hexToInt(frame.substring(8 + len * 2, 10 + len * 2));
        if (xor(HexEncoder.hexToBytes(body)) != bcc) {
            fail("BCC校验失败：" + frame);
            return;
        }
        ResponseListener listener;
        String data;
        synchronized (this) {
            if ((ctl & 0x80) != 0) {
                // A first-frame flag discards anything collected earlier, so a new reply is not
                // appended to stale data.
                frameData.setLength(0);
            }
            frameData.append(frame, 8, 8 + len * 2);
            // A non-zero remaining count means more frames follow, so the data is kept until the
            // last frame arrives.
            if ((ctl & 0x7F) != 0) {
                return;
            }
            data = frameData.toString();
            frameData.setLength(0);
            handler.removeCallbacks(pendingTimeout);
            listener = pending;
            pending = null;
        }
        // Every complete reply is pushed to CommandStack, even when no listener is waiting.
        CommandStack.getInstance().push(data);
        if (listener != null && data.length() >= 2) {
            // The first byte, the echoed command type, is removed, so listeners see the data from
            // the status onward.
            listener.onResponse(data.substring(2));
        }
    }

    /**
     * Runs right after init through the normal send path. Success sets connected and reports
     * onDeviceVersion; failure reports onConnectError while the link stays up.
     */
    private void queryVersion() {
        send(VERSION_CMD, VERSION_SUB, new ResponseListener() {
            @Override
            public void onResponse(String data) {
                // 状态(1) + 长度(2，低字节在前) + 版本
                String version = data.length() >= 8 && data.startsWith("00") ? data.substring(6, 8) : data;
                try {
                    // The version hex is also stored in SDKConfig.lastErrorCode, so 0A becomes 10,
                    // and non-hex text stores -1.
                    SDKConfig.lastErrorCode = Integer.parseInt(version, 16);
                } catch (NumberFormatException e) {
                    SDKConfig.lastErrorCode = -1;
                }
                deviceInfo.setVersion(version);
                connected = true;
                connectCallback.onDeviceVersion(version);
            }

            @Override
            public void onError(String message) {
                connectCallback.onConnectError(new BleException("获取设备版本失败：" + message));
            }
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Events from a BluetoothGatt that is no longer current are ignored, including the one
            // closed by disconnect.
            if (g != gatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectCallback.onConnectSuccess(g, status);
                // Service discovery starts only after onConnectSuccess has been reported.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (BleManager.this) {
                    gatt = null;
                    linkReady = false;
                    connected = false;
                }
                g.close();
                // The pending command fails before the caller hears about the disconnect.
                fail("连接已断开");
                connectCallback.onDisConnected(g, status, new BleException("连接断开 status=" + status));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            BluetoothGattCharacteristic notify = null;
            if (service != null) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    // Any writable characteristic becomes the write target, and the last one found
                    // wins. A characteristic that can both write and notify is used only for
                    // writing.
                    if ((p & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writeCharacteristic = c;
                    } else if ((p & (BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_NOTIFY)) != 0) {
                        notify = c;
                    }
                }
            }
            if (status != BluetoothGatt.GATT_SUCCESS || writeCharacteristic == null || notify == null) {
                // Reports the error but leaves the connection open.
                connectCallback.onConnectError(new BleException("未找到FEE7服务"));
                return;
            }
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD_UUID);
            if (cccd != null) {
                boolean indicate = (notify.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
                cccd.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Writes the enable value that matches the characteristic's properties to the
                // CCCD, which is needed before the device's notifications or indications arrive.
                g.writeDescriptor(cccd);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (BleManager.this) {
                // writing is cleared first so that writeNext can send the next chunk.
                writing = false;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // fail also clears the queue, so the rest of the command is dropped.
                fail("写数据失败 status=" + status);
                return;
            }
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            byte[] packet = null;
            synchronized (BleManager.this) {
                // A chunk starting with FE 01 begins a new packet and discards any partial one.
                if (value.length >= 2 && (value[0] & 0xff) == 0xFE && value[1] == 0x01) {
                    airSync.reset();
                }
                airSync.write(value, 0, value.length);
                byte[] buffer = airSync.toByteArray();
                if (buffer.length >= 8) {
                    // The total length comes big-endian from header bytes 2 and 3 and includes the
                    // header, so 00 1C means 28 bytes, arriving as chunks of 20 and 8.
                    int length = ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
                    // Any bytes beyond the declared length are discarded by the reset.
                    if (buffer.length >= length) {
                        packet = Arrays.copyOf(buffer, length);
                        airSync.reset();
                    }
                }
            }
            if (packet != null) {
                // Handled outside the lock, on the GATT callback thread.
                onAirSyncPacket(packet);
            }
        }
    };
}
