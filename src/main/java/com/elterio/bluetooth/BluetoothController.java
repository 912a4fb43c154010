/*
 * Drives a Bluetooth LE device through a shared BleConnection singleton: it scans, connects over
 * GATT, runs a handshake, then sends raw commands and string-list parameter requests, turning
 * reply bytes into callback results. connect chains startScan, connectDevice and an init frame
 * into one call. Every outgoing message is split by ChunkFramer with message type 2 and handed to
 * BleConnection.sendCommands, and each reply is checked for a leading marker byte and a zero
 * status before success is reported. Listeners and timers live in BleConnection fields, so a new
 * scan or connect replaces the previous listener.
 */
package com.elterio.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.a.c.ble.BleConfig;
import com.a.c.ble.BleConnection;
import com.a.c.ble.BluetoothLog;
import com.a.c.ble.ChunkFramer;
import com.a.c.ble.Code;
import com.a.c.ble.ConnectTimeoutTask;
import com.a.c.ble.Frame;
import com.a.c.ble.LengthPrefixedPacket;
import com.a.c.ble.Packet;
import com.a.c.ble.Record;
import com.a.c.ble.ScanTimeoutTask;
import com.a.c.ble.StringListCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

public class BluetoothController {


    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed controller
     * to other threads.
     */
    private static volatile BluetoothController instance;

    /**
     * Runs once, from getInstance, so BleConfig(2) is applied before any scan or send is issued
     * through this controller.
     */
    private BluetoothController() {
        BleConnection bleConnection = BleConnection.getInstance();
        BleConfig config = new BleConfig(2);
        bleConnection.applyConfig(config);
        BluetoothLog.log("广东蓝牙OBU—SDK版本：ObuGD_SDK_v1.0");
    }

    public static BluetoothController getInstance() {
        if (instance == null) {
            synchronized (BluetoothController.class) {
                if (instance == null) {
                    instance = new BluetoothController();
                }
            }
        }
        return instance;
    }

    /**
     * Reports an error without scanning when isConnected is already true. Otherwise it scans,
     * stops on the reported device, connects, and sends the one-byte 0x80 init request; only a
     * reply led by 0x90 with at least a status byte equal to 0 ends in onSuccess. Scan, connect
     * and send errors go straight to the caller's onError.
     */
    public void connect(final Context context,final BluetoothCallbacks.ConnectCallback callback) {
        if (isConnected()) {
            callback.onError("已有设备连接");
            return;
        }
        startScan(new BluetoothCallbacks.ScanCallback() {
            @Override
            public void onDeviceFound(final BluetoothDevice device) {
                device.getName();
                stopScan();
                connectDevice(context, device, new BluetoothCallbacks.ConnectCallback() {
                    @Override
                    public void onSuccess() {
                        device.getName();
                        int MSG_TYPE_INIT = 2;
                        byte[] initRequest = new byte[]{(byte) 0x80};
                        // Type 2 is the message type also used by sendCommand, queryParams and
                        // sendParams; the result may hold several chunks, each logged below and
                        // all passed to sendCommands together.
                        ArrayList<byte[]> dataFrame  = ChunkFramer.frame(MSG_TYPE_INIT, initRequest);
                        if (dataFrame != null) {
                            for (int i = 0; i < dataFrame.size(); i++) {
                                log("dataFrame:" + BluetoothLog.toHexString(dataFrame.get(i)));
                            }
                        }
                        assert dataFrame != null;
                        BleConnection.SingletonHolder.INSTANCE.sendCommands(dataFrame, new BluetoothCallbacks.DataCallback() {
                            @Override
                            public void onData(byte[] data) {
                                // reply layout: 0x90, status, little-endian length, payload
                                Code code = null;
                                // A reply that is null, empty or not led by 0x90 leaves code null
                                // and ends in the handshake error; a lone 0x90 byte also gives
                                // null through the else branch.
                                if (data != null && data.length != 0 && (byte) 0x90 == data[0]) {
                                    code = new Code();
                                    if (data.length >= 2) {
                                        code.code = data[1];
                                        if (data.length >= 4) {
                                            byte[] lengthBytes = new byte[]{data[2], data[3]};
                                            // Little-endian: bytes 05 01 give (0x01 << 8) + 0x05 =
                                            // 261. The handshake outcome depends only on the
                                            // status byte in data[1], whatever the length says.
                                            int length = (lengthBytes[1] << 8 & 0xff00) + (lengthBytes[0] & 0xff);
                                            if (data.length >= 4 + length) {
                                                byte[] value = new byte[length];
                                                System.arraycopy(data, 4, value, 0, length);
                                            }
                                        }
                                    } else {
                                        code = null;
                                    }
                                }
                                if (code == null) {
                                    callback.onError("握手失败,初始化返回数据错误");
                                } else if (code.code == 0) {
                                    callback.onSuccess();
                                } else {
                                    BluetoothLog.toHexString(new byte[]{code.code});
                                    callback.onError("握手失败:" + BluetoothLog.toHexString(new byte[]{code.code}));
                                }
                            }

                            @Override
                            public void onError(String error) {
                                callback.onError(error);
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        device.getName();
                        callback.onError(error);
                    }
                });
            }

            @Override
            public void onError(String error) {
                stopScan();
                callback.onError(error);
            }

        });
    }



    /**
     * Sends the single byte 0xC0 through sendCommand and passes the reply text through
     * BluetoothLog.convert; a payload whose hex starts with C4 arrives here as sendCommand's fixed
     * success text, which is converted as well.
     */
    public void reset(final BluetoothCallbacks.CommandCallback callback) {
        byte[] command = new byte[]{(byte) 0xC0};
        sendCommand(command, new BluetoothCallbacks.CommandCallback() {
            @Override
            public void onSuccess(String data) {
                String converted = BluetoothLog.convert(data);
                callback.onSuccess(converted);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Wraps command as 0x81, the two length bytes from LengthPrefixedPacket, then the command
     * itself, so a 3-byte command gives a 6-byte buffer. A 0x91 reply with status 0 and a
     * non-empty payload succeeds with the hex of the payload minus its first byte, or with a fixed
     * reset message when the payload hex begins with C4.
     */
    public void sendCommand(byte[] command, final BluetoothCallbacks.CommandCallback callback) {
        // An empty command is rejected before anything is framed or sent.
        if (command.length == 0) {
            callback.onError("指令有误！");
            return;
        }
        final LengthPrefixedPacket packet = new LengthPrefixedPacket(command);
        int MSG_TYPE_SEND = 2;
        byte[] data = new byte[command.length + 3];
        data[0] = (byte) 0x81;
        byte[] lengthBytes = packet.lengthBytes;
        data[1] = lengthBytes[0];
        data[2] = lengthBytes[1];
        System.arraycopy(command, 0, data, 3, command.length);
        ArrayList<byte[]> arrayData = ChunkFramer.frame(MSG_TYPE_SEND, data);
        assert arrayData != null;
        sendFrames(arrayData, new BluetoothCallbacks.DataCallback() {
            @Override
            public void onData(byte[] data) {
                // reply layout: 0x91, status, little-endian length, payload
                Record record = null;
                // Same parsing as the handshake reply but led by 0x91; when the declared length
                // exceeds the bytes received, record.data stays null and a status-0 reply is
                // reported as bad data below.
                if (data != null && data.length != 0 && (byte) 0x91 == data[0]) {
                    record = new Record();
                    if (data.length >= 2) {
                        record.type = data[1];
                        if (data.length >= 4) {
                            byte[] lengthBytes = new byte[]{data[2], data[3]};
                            int length = (lengthBytes[1] << 8 & 0xff00) + (lengthBytes[0] & 0xff);
                            if (data.length >= 4 + length) {
                                byte[] value = new byte[length];
                                System.arraycopy(data, 4, value, 0, length);
                                record.data = value;
                            }
                        }
                    } else {
                        record = null;
                    }
                }

                if (record == null) {
                    callback.onError("返回数据有误");
                } else {
                    if (0 == record.type) {
                        byte[] tmp = record.data;
                        if (tmp == null || tmp.length == 0) {
                            callback.onError("返回数据有误");
                            return;
                        }
                        // Drops the first payload byte: payload 00 12 34 yields the bytes 12 34,
                        // while the C4 test below still looks at the full payload.
                        byte[] wantedResult = new byte[tmp.length - 1];
                        System.arraycopy(tmp,1,wantedResult,0,tmp.length - 1);
                        BluetoothLog.toHexString(record.data);
                        if (BluetoothLog.toHexString(record.data).startsWith("C4")) {
                            callback.onSuccess("复位成功");
                        }else{
                            callback.onSuccess(BluetoothLog.toHexString(wantedResult));
                        }

                    } else {
                        // A non-zero status byte is reported in hex, whatever the payload holds.
                        callback.onError("返回数据状态有问题，状态码：" + BluetoothLog.toHexString(new byte[]{record.type}));
                    }
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });


    }
    /**
     * Encodes the names with StringListCodec, wraps them in a Packet tagged 0x20 and frames them
     * as type 2. The reply goes through Frame.parse; command 0 with exactly as many decoded values
     * as names sent gives onSuccess, so asking for three names and receiving two is an error that
     * lists the received values.
     */
    public void queryParams(String[] queryNames, final BluetoothCallbacks.ArrayQueryCallback callback) {
        if (queryNames.length == 0) {
            callback.onError("指令有误");
            return;
        }
        StringListCodec codec = new StringListCodec(queryNames);
        byte[] stringListData = codec.encode();
        Packet packet = new Packet((byte) 0x20, stringListData);
        byte[] packetData = packet.toBytes();
        int MSG_TYPE_SEND = 2;
        ArrayList<byte[]> arrayData = ChunkFramer.frame(MSG_TYPE_SEND, packetData);
        assert arrayData != null;
        sendFrames(arrayData, new BluetoothCallbacks.DataCallback() {
            @Override
            public void onData(byte[] data) {
                Frame frame = Frame.parse(data);
                if (frame == null) {
                    callback.onError("返回数据有误");
                } else {
                    if (0 == frame.command) {
                        String[] values = StringListCodec.decode(frame.payload);
                        Arrays.toString(values);
                        if (values.length == queryNames.length) {
                            callback.onSuccess(values);
                        } else {
                            callback.onError("成功返回数据，但返回数据有问题\n" + Arrays.toString(values));
                        }
                    } else {
                        callback.onError("返回数据状态有问题，状态码：" + BluetoothLog.toHexString(new byte[]{frame.command}));
                    }
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Same flow as queryParams but with Packet tag 0x10 and results sent to ArrayCommandCallback;
     * success again needs one decoded value per parameter sent.
     */
    public void sendParams(String[] params, final BluetoothCallbacks.ArrayCommandCallback callback) {
        if (params.length == 0) {
            callback.onError("指令有误");
            return;
        }
        StringListCodec codec = new StringListCodec(params);
        byte[] stringListData = codec.encode();
        Packet packet = new Packet((byte) 0x10, stringListData);
        byte[] packetData = packet.toBytes();
        int MSG_TYPE_SEND = 2;
        ArrayList<byte[]> arrayData =ChunkFramer.frame(MSG_TYPE_SEND, packetData);
        assert arrayData != null;
        sendFrames(arrayData, new BluetoothCallbacks.DataCallback() {
            @Override
            public void onError(String message) {
                callback.onError(message);
            }

            @Override
            public void onData(byte[] data) {
                Frame frame = Frame.parse(data);
                if (frame == null) {
                    callback.onError("返回数据有误");
                } else {
                    if (0 == frame.command) {
                        String[] values = StringListCodec.decode(frame.payload);
                        Arrays.toString(values);
                        if (values.length == params.length) {
                            callback.onSuccess(values);
                        } else {
                            callback.onError("成功返回数据，但返回数据有问题\n" + Arrays.toString(values));
                        }
                    } else {
                        callback.onError("返回数据状态有问题，状态码：" + BluetoothLog.toHexString(new byte[]{frame.command}));
                    }
                }
            }
        });
    }


    /**
     * Installs callback as the connection's statusListener before any check, so the listener is
     * replaced even when the connect is refused. An existing gatt, even one from a connect still
     * in progress, is refused; otherwise connectGatt runs with autoConnect false and a
     * ConnectTimeoutTask is armed once it returns a gatt.
     */
    public void connectDevice(Context context, BluetoothDevice device, BluetoothCallbacks.ConnectCallback callback) {
        BleConnection connection = BleConnection.SingletonHolder.INSTANCE;
        connection.stopScan();
        connection.statusListener = callback;
        if (connection.gatt != null) {
            callback.onError("已存在蓝牙连接");
            BluetoothLog.log("已存在蓝牙连接");
        } else if ((connection.gatt = device.connectGatt(context, false, connection.gattCallback)) == null) {
            connection.statusListener.onError("连接设备失败");
            BluetoothLog.log("连接设备失败");
        } else {
            connection.cancelConnectTimer();
            connection.connectTimer = new Timer();
            ConnectTimeoutTask timeoutTask = new ConnectTimeoutTask(connection);
            connection.connectTask = timeoutTask;
            // give up connecting after 30 seconds
            connection.connectTimer.schedule(timeoutTask, 30000L);
        }
    }


    /**
     * Stops any LE scan using the shared scanCallback first, since the platform refuses to start a
     * scan with a callback that is already scanning. Installs callback as deviceListener, then
     * starts; a false return reports the error to that listener, while success arms a
     * ScanTimeoutTask.
     */
    public void startScan(BluetoothCallbacks.ScanCallback callback) {
        BleConnection connection = BleConnection.SingletonHolder.INSTANCE;
        BluetoothLog.log("开始搜索设备");
        BluetoothAdapter.getDefaultAdapter().stopLeScan(connection.scanCallback);
        connection.deviceListener = callback;
        if (!BluetoothAdapter.getDefaultAdapter().startLeScan(connection.scanCallback)) {
            connection.deviceListener.onError("搜索蓝牙设备失败");
            BluetoothLog.log("搜索蓝牙设备失败");
        } else {
            connection.cancelScanTimer();
            connection.scanTimer = new Timer();
            ScanTimeoutTask timeoutTask = new ScanTimeoutTask(connection);
            connection.scanTask = timeoutTask;
            // stop scanning after 30 seconds
            connection.scanTimer.schedule(timeoutTask, 30000L);
        }
    }

    /**
     * Single route for sendCommand, queryParams and sendParams; the handshake in connect calls
     * sendCommands directly.
     */
    private void sendFrames(ArrayList<byte[]> frames, BluetoothCallbacks.DataCallback callback) {
        BleConnection.SingletonHolder.INSTANCE.sendCommands(frames, callback);
    }

    public void stopScan() {
        BleConnection.SingletonHolder.INSTANCE.stopScan();
    }

    /**
     * Requires both gatt and writeCharacteristic, so a link whose gatt exists without a write
     * characteristic counts as not connected here, although connectDevice still refuses a new
     * connect for it.
     */
    public boolean isConnected() {
        BleConnection bleConnection = BleConnection.SingletonHolder.INSTANCE;
        return bleConnection.gatt != null && bleConnection.writeCharacteristic != null;
    }

    public void log(String info) {
    }

    public void disconnect() {
        BleConnection.SingletonHolder.INSTANCE.disconnect();
    }
}
