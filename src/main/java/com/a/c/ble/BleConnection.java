/*
 * Keeps one Bluetooth LE link to a device. The steps are: filter scan results, set up the GATT
 * link, send queued writes to a characteristic, and rebuild notification bytes into payloads whose
 * format depends on protocolType. applyConfig must run first, because the GATT callbacks look up
 * the service and characteristics from its fields and dispatch incoming data on protocolType.
 * Connection setup goes from state change to service discovery to the notification descriptor
 * write; types 2, 4 and 9 report success there, while the other types wait for a message-number
 * handshake. sendCommands queues packets; each write completion sends the next one and, after the
 * last, arms a 10 s response timer that incoming data cancels. Partial frames live in the static
 * PacketBuffer fields, so every instance shares them.
 */
package com.a.c.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.elterio.bluetooth.BluetoothCallbacks.ConnectCallback;
import com.elterio.bluetooth.BluetoothCallbacks.DataCallback;
import com.elterio.bluetooth.BluetoothCallbacks.ScanCallback;
import com.elterio.bluetooth.BluetoothCallbacks.SimpleCallback;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleConnection {
    public BleConnection() {
    }

    public static class SingletonHolder {
        public static com.a.c.ble.BleConnection INSTANCE = new com.a.c.ble.BleConnection();
    }

    /**
     * The holder class is only initialized when this first reads its field, so the instance is
     * built lazily. INSTANCE is a public non-final field, so this returns whatever was last
     * assigned to it.
     */
    public static com.a.c.ble.BleConnection getInstance() {
        return com.a.c.ble.BleConnection.SingletonHolder.INSTANCE;
    }

    // 监听
    public ScanCallback deviceListener = null;
    public ConnectCallback statusListener = null;
    public SimpleCallback disconnectListener = null;
    /**
     * statusListener gets the result of connection setup and disconnectListener gets link drops.
     * responseCallback is replaced each time sendCommands accepts a batch, and it receives that
     * batch's response, timeout or send failure.
     */
    public DataCallback responseCallback = null;

    // 蓝牙操作对象
    public BluetoothGatt gatt = null;

    // 定时器
    public Timer scanTimer = null, connectTimer = null, responseTimer = null;
    /**
     * A non-null connectTimer is read as "connection setup still pending", and a non-null
     * responseTimer as "waiting for a device response". Because of this, every cancel helper nulls
     * its fields after cancelling them.
     */
    public TimerTask scanTask = null, connectTask = null, responseTask = null;

    // 蓝牙配置
    public UUID serviceUuid = null, writeCharUuid = null, readCharUuid = null;
    /**
     * Written as-is into the notification descriptor once the read characteristic has been found.
     */
    public byte[] notifyValue = null;
    /**
     * Picks the framing: 1, 3, 5, 6, 7 and 8 share an 8-byte header format, 2 and 9 share a
     * 0x50-led format, and 4 has its own. Types 2, 4 and 9 also skip the handshake.
     */
    public int protocolType = 0;

    // 蓝牙特征
    public BluetoothGattService service = null;
    public BluetoothGattCharacteristic writeCharacteristic = null, readCharacteristic = null;

    // 待发送的数据
    public ArrayList<byte[]> writeQueue = new ArrayList<>();

    // 握手配置发送完成后通知连接成功的标记
    public boolean disconnecting = false;

    /*************************************************************************************/

    public static boolean setDisconnecting(com.a.c.ble.BleConnection connection, boolean disconnecting) {
        // Returns the value it stored so the call can be used as an expression; the callers in
        // this class ignore it.
        connection.disconnecting = disconnecting;
        return disconnecting;
    }

    /**
     * Must be called before connecting. onServicesDiscovered reads these UUIDs and
     * onCharacteristicChanged branches on protocolType, both without null checks.
     */
    public void applyConfig(BleConfig config) {
        serviceUuid = config.serviceUuid;
        writeCharUuid = config.readUuid;
        readCharUuid = config.writeUuid;
        notifyValue = config.descriptorValue;
        protocolType = config.type;
    }

    /**
     * Kept as a single final object so stopScan can pass stopLeScan the same callback instance.
     */
    public final BluetoothAdapter.LeScanCallback scanCallback = (device, rssi, scanRecord) -> {
        onScanResult(device, rssi, scanRecord);
    };

    private void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device.getName() != null) {
            device.getName();
        }

        // Only devices whose name is non-null and contains one of three fixed spellings reach
        // deviceListener. Unnamed devices are always dropped.
        if (device.getName() != null) {
            if (  device.getName().contains("Artc") || device.getName().contains("ARTC") || device.getName().contains("artc")) {
                deviceListener.onDeviceFound(device);
            }
        }
    }

    // 停止扫描
    public void stopScan() {
        // The timer is cancelled first so its pending task cannot run after the scan has already
        // been stopped here.
        cancelScanTimer();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.stopLeScan(scanCallback);

        BluetoothLog.log("停止搜索设备");
    }

    // 取消扫描定时器
    public final void cancelScanTimer() {
        // Both the task and the Timer are cancelled, because a cancelled java.util.Timer cannot
        // schedule again. A new Timer has to be created for the next use.
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
    }


    /*************************************************************************************/

    // 手动断开连接
    public void disconnect() {
        // 取消定时器
        cancelConnectTimer();
        // 断开连接
        if (gatt != null) gatt.disconnect();
    }

    // 取消连接定时器
    public final void cancelConnectTimer() {
        // Nulling connectTimer matters beyond cleanup: frameHandler.onError only fails connection
        // setup while this field is non-null.
        if (connectTask != null) {
            connectTask.cancel();
            connectTask = null;
        }
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // 当连接状态改变时被调用
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            BluetoothLog.log("status:" + status + "   newState:" + newState);

            // On any disconnect the connect timer is stopped, and the GATT object is closed and
            // cleared. Clearing gatt makes later writeNextPacket calls report "not connected"
            // instead of using a closed object. statusListener is not called on this path.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // 取消定时器
                cancelConnectTimer();
                // 释放对象
                gatt.close();
                com.a.c.ble.BleConnection.this.gatt = null;

                if (disconnectListener != null) {
                    disconnectListener.onSuccess();
                    BluetoothLog.log("连接断开");
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Only the start of discovery is checked here; the outcome arrives in
                // onServicesDiscovered. If discovery cannot start, disconnect() asks the stack to
                // drop the link, and the later disconnected state change closes gatt.
                boolean result = gatt.discoverServices();
                if (!result) {
                    com.a.c.ble.BleConnection.this.disconnect();
                    statusListener.onError("发现服务失败1");
                    BluetoothLog.log("发现服务失败1");
                }
            }
        }

        // 当发现服务时被调用
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            // Each failed setup step uses the same pattern: request a disconnect, report the
            // reason through statusListener, and stop.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                com.a.c.ble.BleConnection.this.disconnect();
                statusListener.onError("发现服务失败2");
                BluetoothLog.log("发现服务失败2");
                return;
            }

            // 获取Service
            service = gatt.getService(serviceUuid);
            if (service == null) {
                com.a.c.ble.BleConnection.this.disconnect();
                statusListener.onError("设备不存在工作服务ID");
                BluetoothLog.log("设备不存在工作服务ID");
                return;
            }

            // 获取特征
            writeCharacteristic = service.getCharacteristic(writeCharUuid);
            if (writeCharacteristic == null) {
                com.a.c.ble.BleConnection.this.disconnect();
                statusListener.onError("设备工作服务ID下不存在写特征");
                BluetoothLog.log("设备工作服务ID下不存在写特征");
                return;
            }
            readCharacteristic = service.getCharacteristic(readCharUuid);
            if (readCharacteristic == null) {
                com.a.c.ble.BleConnection.this.disconnect();
                statusListener.onError("设备工作服务ID下不存在读特征");
                BluetoothLog.log("设备工作服务ID下不存在读特征");
                return;
            }

            // 激活读特征通知功能
            gatt.setCharacteristicNotification(readCharacteristic, true);
            // 0x2902 is the standard Client Characteristic Configuration descriptor.
            // setCharacteristicNotification only enables delivery on the phone side, and writing
            // notifyValue to this descriptor turns notifications on in the device.
            BluetoothGattDescriptor descriptor = readCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(notifyValue);
            gatt.writeDescriptor(descriptor);
        }

        // 当激活特征通知功能时被调用
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            if (status != BluetoothGatt.GATT_SUCCESS) {
                com.a.c.ble.BleConnection.this.disconnect();
                statusListener.onError("激活蓝牙2902特征失败");
                BluetoothLog.log("激活蓝牙2902特征失败");
                return;
            }

            // These types have no handshake, so connection setup ends once notifications are on.
            // Every other type waits for the message-number exchange in onCharacteristicChanged,
            // and success is reported only after the config packets are written.
            if (protocolType == 2 || protocolType == 4 || protocolType == 9) {
                // 取消定时器
                cancelConnectTimer();
                // 回调函数，连接完成
                statusListener.onSuccess();
            }
        }

        // 当特征被改变时被调用
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            final byte[] value = characteristic.getValue();
            BluetoothLog.toHex(value);

            // Empty or null notifications are ignored, so the value[0] reads in the cases below
            // always have at least one byte.
            if (value == null || value.length <= 0) {
                return;
            }

            // 1.定义处理数据的方法
            com.a.c.ble.BleConnection.ParsedFrameHandler frameHandler = new com.a.c.ble.BleConnection.ParsedFrameHandler() {
                @Override
                public void onError(String message) {
                    BluetoothLog.log("数据解析出错：" + message);
                    // Both checks can pass in one call. If connection setup is still timed, the
                    // link fails first; if a response is awaited, that request then fails too.
                    if (connectTimer != null) {
                        com.a.c.ble.BleConnection.this.disconnect();
                        statusListener.onError("微信协议握手失败");
                        BluetoothLog.log("微信协议握手失败");
                    }
                    if (responseTimer != null) {
                        com.a.c.ble.BleConnection.cancelResponseTimer(com.a.c.ble.BleConnection.this);
                        responseCallback.onError(message);
                    }
                }

                @Override
                public void onData(byte[] data) {
                    // The response timer is cancelled before delivery so the timeout cannot fire
                    // after the data has already been handed to responseCallback.
                    BluetoothLog.log("厂商数据，DATA：" + BluetoothLog.toHex(data));

                    BluetoothLog.toHex(data);

                    // 取消定时器
                    com.a.c.ble.BleConnection.cancelResponseTimer(com.a.c.ble.BleConnection.this);
                    // 回调数据
                    responseCallback.onData(data);
                }
            };

            // 2.拼接数据包
            switch (protocolType) {
                // Frame layout: bytes 0 and 1 are FE 01, bytes 2 and 3 give the total frame length
                // big-endian (header included), bytes 4 and 5 give the message number, and the
                // body starts at offset 8. For example, length bytes 00 14 mean a 20-byte frame
                // with a 12-byte body.
                case 1:
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (PacketBuffer.frameBuffer == null) {
                        // A new frame must begin with FE 01; any other notification arriving
                        // between frames is discarded until a header appears.
                        if (value.length < 2 || (value[0] & 0xFF) != 0xFE || value[1] != 0x01) {
                            return;
                        }
                        PacketBuffer.frameBuffer = value;
                    } else {
                        byte[] newBuffer = new byte[PacketBuffer.frameBuffer.length + value.length];
                        System.arraycopy(PacketBuffer.frameBuffer, 0, newBuffer, 0, PacketBuffer.frameBuffer.length);
                        System.arraycopy(value, 0, newBuffer, PacketBuffer.frameBuffer.length, value.length);
                        PacketBuffer.frameBuffer = newBuffer;
                    }

                    // 3.是否已经足够帧头长度
                    if (PacketBuffer.frameBuffer.length < 8) {
                        return;
                    }

                    // 4.判断出该数据包应该共多少长度
                    int allLength = PacketBuffer.frameBuffer[2] << 8;
                    allLength += (PacketBuffer.frameBuffer[3] & 0xff);

                    // Only an exact length match completes a frame. A shorter buffer keeps
                    // waiting, and a longer one, such as two frames in one notification, is thrown
                    // away as an overflow error. Message bytes 27 11 give 0x2711 = 10001.
                    if (PacketBuffer.frameBuffer.length == allLength) {
                        // 定义消息号
                        int messageType = PacketBuffer.frameBuffer[4] << 8;
                        messageType += (PacketBuffer.frameBuffer[5] & 0xff);

                        // 去除消息头尾，获取消息体
                        BluetoothLog.toHex(PacketBuffer.frameBuffer);
                        byte[] buffer = new byte[PacketBuffer.frameBuffer.length - 8];
                        System.arraycopy(PacketBuffer.frameBuffer, 8, buffer, 0, PacketBuffer.frameBuffer.length - 8);

                        // 清除拆包器中的数据
                        PacketBuffer.frameBuffer = null;

                        // 验证消息号
                        if (messageType == 10001) {
                            // 需要进行握手的协议
                            ArrayList<byte[]> datas = new ArrayList<>();
                            // Message 10001 answers with two fixed packets. sendCommands refuses
                            // them if a write or response is still pending; otherwise, after the
                            // last write the response timer starts, and 10003 is expected next.
                            datas.add(BluetoothLog.fromHex("fe0100184e2100010a06080012024f4b12063132"));
                            datas.add(BluetoothLog.fromHex("33313234"));
                            sendCommands(datas, new HandshakeCallback(frameHandler));
                        } else if (messageType == 10003) {
                            // 取消定时器
                            com.a.c.ble.BleConnection.cancelResponseTimer(com.a.c.ble.BleConnection.this);
                            // 发送完成后通知连接成功
                            com.a.c.ble.BleConnection.setDisconnecting(com.a.c.ble.BleConnection.this, true);
                            // 发送握手配置
                            ArrayList<byte[]> datas = new ArrayList<>();
                            // Setting the flag first makes onCharacteristicWrite report connection
                            // success after these packets are sent, instead of arming a response
                            // timer.
                            datas.add(BluetoothLog.fromHex("FE0100164E2300020A06080012024F4B10001800"));
                            datas.add(BluetoothLog.fromHex("2000"));
                            sendCommands(datas, new ConfigCallback(frameHandler));
                        } else if (messageType == 10002) {
                            // The body holds a one-byte payload length at index 3 and the payload
                            // from index 4. For example, with a 20-byte body and dataLen 16, type
                            // 8 is accepted, while other types return because they need at least
                            // one byte after the payload.
                            if (buffer.length < 4) {
                                return;
                            }
                            int dataLen = buffer[3] & 0xff;

                            BluetoothLog.toHex(buffer);
                            if (protocolType == 8) {
                                if (dataLen + 1 >= buffer.length) {
                                    return;
                                }
                            } else {
                                if (dataLen + 4 >= buffer.length) {
                                    return;
                                }
                            }

                            if (dataLen + 4 > buffer.length) {
                                return;
                            }

                            byte[] dst = new byte[dataLen];
                            System.arraycopy(buffer, 4, dst, 0, dataLen);

                            // Payloads of 5 bytes or fewer are ignored. The fragment flag decides
                            // delivery: with nothing buffered, above 0x80 starts buffering and
                            // exactly 0x80 is a complete message; with fragments buffered, each
                            // piece is appended and flag 0 joins and delivers them. Other flag
                            // values are ignored when nothing is buffered, and just accumulate
                            // otherwise.
                            if (dst.length > 5) {
                                if (protocolType == 8) {
                                    BluetoothLog.toHex(dst);
                                    // Type 8 reads its flag at dst[2] and copies from dst[4],
                                    // leaving out the last byte; with dataLen 10 this copies
                                    // dst[4] through dst[8].
                                    byte[] dstMessage = new byte[dataLen - 5];
                                    System.arraycopy(dst, 4, dstMessage, 0, dataLen - 5);

                                    if (com.a.c.ble.PacketBuffer.fragments.size() == 0) {
                                        // 没有上包：标志大于0x80则缓存，等于0x80则为完整单包
                                        if ((dst[2] & 0xff) > 0x80) {
                                            com.a.c.ble.PacketBuffer.fragments.add(dstMessage);
                                            return;
                                        } else if ((dst[2] & 0xff) == 0x80) {
                                            frameHandler.onData(dstMessage);
                                        }
                                    } else {
                                        // 有上包：标志为0则接收结束
                                        com.a.c.ble.PacketBuffer.fragments.add(dstMessage);

                                        if ((dst[2] & 0xff) == 0) {
                                            byte[] result = BluetoothLog.concat(com.a.c.ble.PacketBuffer.fragments);
                                            com.a.c.ble.PacketBuffer.fragments = new ArrayList<>();
                                            frameHandler.onData(result);
                                        }
                                    }
                                } else {
                                    if (protocolType == 7) {
                                        // Type 7 reads its flag at dst[1] and its message starts
                                        // one byte earlier, at dst[3], so it copies dataLen - 4
                                        // bytes.
                                        byte[] dstMessage = new byte[dataLen - 4];
                                        System.arraycopy(dst, 3, dstMessage, 0, dataLen - 4);

                                        if (com.a.c.ble.PacketBuffer.fragments.size() == 0) {
                                            // 没有上包：标志大于0x80则缓存，等于0x80则为完整单包
                                            if ((dst[1] & 0xff) > 0x80) {
                                                com.a.c.ble.PacketBuffer.fragments.add(dstMessage);
                                                return;
                                            } else if ((dst[1] & 0xff) == 0x80) {
                                                frameHandler.onData(dstMessage);
                                            }
                                        } else {
                                            // 有上包：标志为0则接收结束
                                            com.a.c.ble.PacketBuffer.fragments.add(dstMessage);

                                            if ((dst[1] & 0xff) == 0) {
                                                byte[] result = BluetoothLog.concat(com.a.c.ble.PacketBuffer.fragments);
                                                com.a.c.ble.PacketBuffer.fragments = new ArrayList<>();
                                                frameHandler.onData(result);
                                            }
                                        }
                                    } else {
                                        byte[] dstMessage = new byte[dataLen - 5];
                                        System.arraycopy(dst, 4, dstMessage, 0, dataLen - 5);

                                        if (com.a.c.ble.PacketBuffer.fragments.size() == 0) {
                                            // 没有上包：标志大于0x80则缓存，等于0x80则为完整单包
                                            BluetoothLog.toHex(dst);
                                            if ((dst[2] & 0xff) > 0x80) {
                                                com.a.c.ble.PacketBuffer.fragments.add(dstMessage);
                                                return;
                                            } else if ((dst[2] & 0xff) == 0x80) {
                                                frameHandler.onData(dstMessage);
                                            }
                                        } else {
                                            // 有上包：标志为0则接收结束
                                            com.a.c.ble.PacketBuffer.fragments.add(dstMessage);
                                            BluetoothLog.toHex(dst);
                                            if ((dst[2] & 0xff) == 0) {
                                                byte[] result = BluetoothLog.concat(com.a.c.ble.PacketBuffer.fragments);
                                                com.a.c.ble.PacketBuffer.fragments = new ArrayList<>();
                                                frameHandler.onData(result);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (PacketBuffer.frameBuffer.length > allLength) {
                        PacketBuffer.frameBuffer = null;
                        frameHandler.onError("数据帧长度越界");
                    }
                    break;
                // Frame layout: the first byte is 0x50, bytes 1 and 2 hold the message type, byte
                // 3 holds the body length, then the body, then one trailing byte. With byte 3 =
                // 0x0A the frame is 15 bytes, and the body is offsets 4 to 13.
                case 2:
                    if (PacketBuffer.frameBuffer == null) {
                        if (value[0] != 0x50) {
                            return;
                        }
                        PacketBuffer.frameBuffer = value;
                    } else {
                        byte[] newBuffer = new byte[PacketBuffer.frameBuffer.length + value.length];
                        System.arraycopy(PacketBuffer.frameBuffer, 0, newBuffer, 0, PacketBuffer.frameBuffer.length);
                        System.arraycopy(value, 0, newBuffer, PacketBuffer.frameBuffer.length, value.length);
                        PacketBuffer.frameBuffer = newBuffer;
                    }

                    // 3.是否已经足够帧头长度
                    if (PacketBuffer.frameBuffer.length < 4) {
                        return;
                    }

                    // 4.判断出该数据包应该共多少长度
                    int allLength2 = (PacketBuffer.frameBuffer[3] & 0xff) + 5;

                    if (PacketBuffer.frameBuffer.length == allLength2) {
                        // 没有消息体时只清除数据
                        if (PacketBuffer.frameBuffer.length <= 5) {
                            PacketBuffer.frameBuffer = null;
                            return;
                        }

                        // 定义消息类型
                        int messageType = PacketBuffer.frameBuffer[2] & 0xff;
                        messageType += PacketBuffer.frameBuffer[1] << 8 & 0xff00;

                        // 去除消息头尾，获取消息体
                        byte[] buffer = new byte[PacketBuffer.frameBuffer.length - 5];
                        System.arraycopy(PacketBuffer.frameBuffer, 4, buffer, 0, PacketBuffer.frameBuffer.length - 5);

                        // 清除拆包器中的数据
                        PacketBuffer.frameBuffer = null;

                        // 验证消息号
                        if (com.a.c.ble.PacketBuffer.fragments.size() == 0) {
                            // The first piece's type is remembered so the end can be detected
                            // later. For example, a first type of 0x8003 (32771) finishes when a
                            // frame with type 3 arrives, since 32771 - 32768 = 3. A type of
                            // exactly 0x8001 is a single complete message.
                            com.a.c.ble.PacketBuffer.fragmentTotal = messageType;

                            // 没有上包 && 下包一包结束 (messageType类型与0x8001一致)
                            if (messageType > 0x8001) {
                                com.a.c.ble.PacketBuffer.fragments.add(buffer);
                                return;
                            } else if (messageType == 32769) {
                                frameHandler.onData(buffer);
                            }
                        } else {
                            // 有上包 && 接收结束 (总长 - 32768 == 当次长度)
                            com.a.c.ble.PacketBuffer.fragments.add(buffer);

                            if (com.a.c.ble.PacketBuffer.fragmentTotal - 32768 == messageType) {
                                byte[] result = BluetoothLog.concat(com.a.c.ble.PacketBuffer.fragments);
                                com.a.c.ble.PacketBuffer.fragments = new ArrayList<>();
                                frameHandler.onData(result);
                            }
                        }
                    } else if (PacketBuffer.frameBuffer.length > allLength2) {
                        PacketBuffer.frameBuffer = null;
                        frameHandler.onError("数据帧长度越界");
                    }
                    break;
                // Frame layout: the first byte is 0x33, byte 1 holds the fragment flag, byte 2
                // holds the body length, and the total is that length plus 4. With byte 2 = 6 the
                // frame is 10 bytes, and the body is offsets 3 to 8; the last byte is excluded.
                case 4:
                    if (PacketBuffer.frameBuffer == null) {
                        if (value[0] != 0x33) {
                            return;
                        }
                        PacketBuffer.frameBuffer = value;
                    } else {
                        byte[] newBuffer = new byte[PacketBuffer.frameBuffer.length + value.length];
                        System.arraycopy(PacketBuffer.frameBuffer, 0, newBuffer, 0, PacketBuffer.frameBuffer.length);
                        System.arraycopy(value, 0, newBuffer, PacketBuffer.frameBuffer.length, value.length);
                        PacketBuffer.frameBuffer = newBuffer;
                    }

                    // 3.是否已经足够帧头长度
                    if (PacketBuffer.frameBuffer.length < 4) {
                        return;
                    }

                    // 4.判断出该数据包应该共多少长度
                    int allLength3 = (PacketBuffer.frameBuffer[2] & 0xff) + 4;

                    if (PacketBuffer.frameBuffer.length == allLength3) {
                        // 没有消息体时只清除数据
                        if (PacketBuffer.frameBuffer.length <= 4) {
                            PacketBuffer.frameBuffer = null;
                            return;
                        }

                        // 定义消息类型
                        int messageType = PacketBuffer.frameBuffer[1] & 0xff;

                        // 去除消息头尾，获取消息体
                        byte[] buffer = new byte[PacketBuffer.frameBuffer.length - 4];
                        System.arraycopy(PacketBuffer.frameBuffer, 3, buffer, 0, PacketBuffer.frameBuffer.length - 4);

                        // 清除拆包器中的数据
                        PacketBuffer.frameBuffer = null;

                        // 验证消息号
                        if (com.a.c.ble.PacketBuffer.fragments.size() == 0) {
                            // 没有上包 && 下包一包结束
                            if (messageType > 0x80) {
                                com.a.c.ble.PacketBuffer.fragments.add(buffer);
                                return;
                            } else if (messageType == 128) {
                                frameHandler.onData(buffer);
                            }
                        } else {
                            // 有上包 && 接收结束
                            com.a.c.ble.PacketBuffer.fragments.add(buffer);

                            if (messageType == 0) {
                                byte[] result = BluetoothLog.concat(com.a.c.ble.PacketBuffer.fragments);
                                com.a.c.ble.PacketBuffer.fragments = new ArrayList<>();
                                frameHandler.onData(result);
                            }
                        }
                    } else if (PacketBuffer.frameBuffer.length > allLength3) {
                        PacketBuffer.frameBuffer = null;
                        frameHandler.onError("数据帧长度越界");
                    }
                    break;
                // Same scheme as type 2, except the length sits at byte 4 and the body starts at
                // offset 5. With byte 4 = 8 the frame is 14 bytes, and the body is offsets 5 to
                // 12.
                case 9:
                    if (PacketBuffer.frameBuffer == null) {
                        if (value[0] != 0x50) {
                            return;
                        }
                        PacketBuffer.frameBuffer = value;
                    } else {
                        byte[] newBuffer = new byte[PacketBuffer.frameBuffer.length + value.length];
                        System.arraycopy(PacketBuffer.frameBuffer, 0, newBuffer, 0, PacketBuffer.frameBuffer.length);
                        System.arraycopy(value, 0, newBuffer, PacketBuffer.frameBuffer.length, value.length);
                        PacketBuffer.frameBuffer = newBuffer;
                    }

                    // 3.是否已经足够帧头长度
                    if (PacketBuffer.frameBuffer.length < 5) {
                        return;
                    }

                    // 4.判断出该数据包应该共多少长度
                    int allLength4 = (PacketBuffer.frameBuffer[4] & 0xff) + 6;

                    if (PacketBuffer.frameBuffer.length == allLength4) {
                        // 没有消息体时只清除数据
                        if (PacketBuffer.frameBuffer.length <= 6) {
                            PacketBuffer.frameBuffer = null;
                            return;
                        }

                        // 定义消息类型
                        int messageType = PacketBuffer.frameBuffer[2] & 0xff;
                        messageType += PacketBuffer.frameBuffer[1] << 8 & 0xff00;

                        // 去除消息头尾，获取消息体
                        byte[] buffer = new byte[PacketBuffer.frameBuffer.length - 6];
                        System.arraycopy(PacketBuffer.frameBuffer, 5, buffer, 0, PacketBuffer.frameBuffer.length - 6);

                        // 清除拆包器中的数据
                        PacketBuffer.frameBuffer = null;

                        // 验证消息号
                        if (com.a.c.ble.PacketBuffer.fragments.size() == 0) {
                            com.a.c.ble.PacketBuffer.fragmentTotal = messageType;

                            // 没有上包 && 下包一包结束 (messageType类型与0x8001一致)
                            if (messageType > 0x8001) {
                                com.a.c.ble.PacketBuffer.fragments.add(buffer);
                                return;
                            } else if (messageType == 32769) {
                                frameHandler.onData(buffer);
                            }
                        } else {
                            // 有上包 && 接收结束 (总长 - 32768 == 当次长度)
                            com.a.c.ble.PacketBuffer.fragments.add(buffer);

                            if (com.a.c.ble.PacketBuffer.fragmentTotal - 32768 == messageType) {
                                byte[] result = BluetoothLog.concat(com.a.c.ble.PacketBuffer.fragments);
                                com.a.c.ble.PacketBuffer.fragments = new ArrayList<>();
                                frameHandler.onData(result);
                            }
                        }
                    } else if (PacketBuffer.frameBuffer.length > allLength4) {
                        PacketBuffer.frameBuffer = null;
                        frameHandler.onError("数据帧长度越界");
                    }
                    break;
            }
        }

        // 当特征被发送后被调用
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Each write completion drives the queue forward: a failure clears it and fails the
            // request, more packets send the next one, the handshake flag reports connection
            // success, and otherwise the 10 s response wait begins.
            super.onCharacteristicWrite(gatt, characteristic, status);
            final String result = BluetoothLog.toHex(characteristic.getValue());
            if (status != BluetoothGatt.GATT_SUCCESS) {
                BluetoothLog.log("蓝牙发送数据失败：" + result);
                writeQueue = new ArrayList<>();
                responseCallback.onError("蓝牙发送数据失败2");
            } else {
                BluetoothLog.log("蓝牙发送数据成功：" + result);

                if (writeQueue.size() > 0) {
                    writeNextPacket();
                } else if (disconnecting) {
                    com.a.c.ble.BleConnection.setDisconnecting(com.a.c.ble.BleConnection.this, false);
                    // 取消定时器
                    com.a.c.ble.BleConnection.this.cancelConnectTimer();
                    // 回调函数，连接完成
                    statusListener.onSuccess();
                } else {  // 开始响应定时器
                    // The task clears the timer fields before reporting the timeout, so
                    // sendCommands accepts new work once the timeout has been delivered. The task
                    // runs on the Timer's own thread.
                    responseTimer = new Timer();
                    responseTask = new TimerTask() {
                        @Override
                        public void run() {
                            // 取消定时器
                            com.a.c.ble.BleConnection.cancelResponseTimer(com.a.c.ble.BleConnection.this);
                            // 回调函数，接收失败
                            responseCallback.onError("设备响应超时");
                            BluetoothLog.log("设备响应超时");
                        }
                    };
                    responseTimer.schedule(responseTask, 10000L);
                }
            }
        }
    };

    /**
     * Cancels and nulls both fields for the given instance; calling it with no timer running does
     * nothing.
     */
    public static void cancelResponseTimer(com.a.c.ble.BleConnection service) {
        if (service.responseTask != null) {
            service.responseTask.cancel();
            service.responseTask = null;
        }
        if (service.responseTimer != null) {
            service.responseTimer.cancel();
            service.responseTimer = null;
        }
    }

    /*************************************************************************************/

    public void sendCommands(ArrayList<byte[]> datas, DataCallback callback) {
        String result;
        // Refusals are checked in this order: write in progress, response pending, empty list. A
        // refusal goes to the callback passed in; responseCallback is only replaced once the batch
        // is accepted.
        if (writeQueue.size() != 0) {
            result = "正在发送数据";
        } else if (responseTimer != null) {
            result = "正在等待响应";
        } else if (datas.size() == 0) {
            result = "没有可发送数据";
        } else {
            writeQueue.addAll(datas);
            responseCallback = callback;

            // Only the first packet is written here; onCharacteristicWrite sends each following
            // packet after the previous write completes.
            writeNextPacket();
            return;
        }

        callback.onError(result);
        BluetoothLog.log(result);
    }

    // 发送蓝牙通信数据包
    public final void writeNextPacket() {
        // Callers only invoke this with a non-empty queue, since get(0) below needs at least one
        // entry. If there is no link, the queued packets are dropped and the error goes to
        // responseCallback.
        if (gatt == null || writeCharacteristic == null) {
            String result = "未连接蓝牙设备";
            writeQueue = new ArrayList<>();
            responseCallback.onError(result);
            BluetoothLog.log(result);
            return;
        }

        // 获取全局数据集合中的第一个数据
        byte[] value = writeQueue.get(0);
        // 删除第一个数据
        writeQueue.remove(0);

        // 写到设备中
        boolean result1 = writeCharacteristic.setValue(value);
        if (!result1) {
            writeQueue = new ArrayList<>();
            responseCallback.onError("蓝牙发送数据失败1");
            BluetoothLog.log("蓝牙发送数据失败1");
            return;
        }

        // 执行发送任务
        boolean result2 = gatt.writeCharacteristic(writeCharacteristic);
        // When the write cannot start, no completion callback will come, so the queue is cleared
        // here and nothing is sent after it.
        if (!result2) {
            writeQueue = new ArrayList<>();
            responseCallback.onError("蓝牙发送数据失败1");
            BluetoothLog.log("蓝牙发送数据失败1");
        }
    }

    /**
     * Receives either a fully rebuilt payload or a parse error from the notification handling.
     */
    public interface ParsedFrameHandler {
        void onData(byte[] data);

        void onError(String message);
    }
}
