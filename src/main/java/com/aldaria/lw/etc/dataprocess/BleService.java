/*
 * Scans for BLE peripherals, connects to the first one that matches, and rebuilds the framed
 * notifications it sends into one message in ProtocolState.txBuffer. The scan callback picks a
 * device by name and calls connectDevice, which opens GATT with gattCallback. That callback
 * discovers services on connect and tears the link down through disconnectGatt on disconnect. Each
 * characteristic change goes to processReceivedData, which collects frames into rows of
 * ProtocolState.frameBuffer, checks each frame's XOR checksum, and joins the payloads once the
 * announced number of frames has arrived. All connection and protocol state is held in the static
 * BleState and ProtocolState fields shared with the rest of the program.
 */
package com.aldaria.lw.etc.dataprocess;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.aldaria.lw.etc.common.BleState;
import com.aldaria.lw.etc.common.ProtocolState;
import com.aldaria.lw.etc.handler.BleTransfer;
import com.aldaria.lw.etc.f.ClientHolder;
import com.aldaria.lw.etc.f.EtcClient;
import com.aldaria.lw.etc.h.Constants;
import com.aldaria.lw.etc.h.HexCodec;
import com.aldaria.lw.etc.h.Logger;
import com.solnorix.phantom.library.proxy.PluginInterceptService;

import java.util.UUID;

public class BleService extends PluginInterceptService {
    //UUID for data transmit
    public static UUID serviceUuid = UUID
            .fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    /**
     * UUID of the standard Client Characteristic Configuration descriptor (0x2902), the descriptor
     * that switches notifications on for a characteristic.
     */
    public static final UUID descriptorUuid = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");


    /**
     * Has no members, so a bound client gets only a handle to the service and no methods to call
     * on it.
     */
    public class LocalBinder extends Binder {
    }

    public final IBinder binder = new LocalBinder();

    public BleService() {
    }

    /**
     * 监听蓝牙设备
     */
    public BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        // Advertisements without a name are ignored. Every named device overwrites
        // BleState.deviceName, even if it is not chosen.
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             byte[] scanRecord) {
            if (device.getName() != null) {

                Logger.logInfo("bleService::device.getAddress():" + device.getAddress());
                BleState.deviceName = device.getName();

                Logger.logInfo("bleService::device.getName():" + BleState.deviceName + " " + BleState.deviceName.equalsIgnoreCase(BleState.lastMessage));
                Logger.logInfo("bleService::rssi:" + rssi);

                // While BleState.connectionState is 0, any name containing "WJ" or "AldaRia" is
                // accepted. Otherwise only a name equal, ignoring case, to BleState.lastMessage is
                // accepted.
                if (BleState.connectionState == 0) {
                    if (device.getName().contains("WJ") ||
                            device.getName().contains("AldaRia")) {
                        // Scanning stops as soon as a match is found, so later advertisements
                        // cannot pick a second device.
                        BleState.adapter.stopLeScan(scanCallback);

                        // The device address is stored in BleState.lastError with its colons
                        // removed, so the 17-character form becomes 12 hex characters.
                        BleState.lastError = device.getAddress();
                        BleState.lastError = BleState.lastError.replace(":", "");
                        Logger.logInfo("bleService::device.getAddress():" + BleState.lastError);
                        Logger.logInfo("bleService::device.getName():" + BleState.deviceName);
                        Logger.logInfo("bleService::rssi:" + rssi);
                        Logger.logInfo("发现万集设备");
                        BleState.device = device;
                        // writeBusy makes repeated matching scan results start only one
                        // connection. It is cleared again only by the disconnect branch of
                        // gattCallback.
                        if (BleState.writeBusy == false) {
                            BleState.writeBusy = true;
                            try {
                                // The 300 ms pause runs on the scan callback's thread, before
                                // connectDevice is called.
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            connectDevice();
                        }
                    }
                } else {
                    // Same connect steps as the branch above, used when reconnecting to the device
                    // named in BleState.lastMessage.
                    if (device.getName().equalsIgnoreCase(BleState.lastMessage)) {
                        BleState.adapter.stopLeScan(scanCallback);
                        BleState.lastError = device.getAddress();
                        BleState.lastError = BleState.lastError.replace(":", "");
                        Logger.logInfo("bleService::device.getAddress():" + BleState.lastError);
                        Logger.logInfo("bleService::device.getName():" + BleState.deviceName);
                        Logger.logInfo("bleService::rssi:" + rssi);
                        Logger.logInfo("发现万集设备");
                        BleState.device = device;
                        if (BleState.writeBusy == false) {
                            BleState.writeBusy = true;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            connectDevice();
                        }
                    }
                }
            }
        }
    };

    /**
     * Gets the adapter ready, then starts a GATT connection to BleState.device; the result is
     * reported later through gattCallback.
     */
    public void connectDevice() {


        // The adapter is reloaded here because disconnectGatt sets BleState.adapter to null.
        if (BleState.adapter == null) {
            BleState.adapter = BluetoothAdapter.getDefaultAdapter();
        }
        // After asking the adapter to turn on, the method waits a fixed 3 seconds before going on;
        // it does not check again that the adapter is on.
        if (!BleState.adapter.isEnabled()) {
            BleState.adapter.enable();
            Logger.logError("Runing::Enable BluetoothAdapter!");
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A device and a context are both needed by connectGatt; without them the call is skipped
        // and only logged.
        if (BleState.device != null && BleState.context != null) {
            Logger.logInfo("connecting....");

            // connectGatt runs on a new thread with autoConnect false, so BleState.gatt is set
            // from that thread rather than from the caller.
            Thread connectThread = new Thread() {
                public void run() {
                    BleState.gatt = BleState.device.connectGatt(
                            BleState.context, false, gattCallback);
                }
            };
            connectThread.start();

        } else {
            Logger.logError("ERROR ：：DO BluetoothDevice null or BuleCommonConstants.mContext = null");

        }
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt,
                                            int status, int newState) {
            // Services must be discovered before any characteristic can be used. The outcome
            // arrives in onServicesDiscovered, and the call uses BleState.gatt rather than the
            // gatt argument.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Logger.logInfo("BleCommonVariable.mState = BleCommonVariable.UART_PROFILE_CONNECTED");//连接
                boolean successed = BleState.gatt.discoverServices();  //连接成功后需要发现蓝牙中的服务，成功会在onServicesDiscovered中回调
                Logger.logInfo("discoverServices:" + successed);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clearing writeBusy lets the next matching scan result start a new connection.
                // BleState.mtu is set to 21 here and to 20 after a successful discovery.
                BleState.writeBusy = false;
                BleState.connected = false;
                BleState.mtu = 21;
                Logger.logError("BleCommonVariable.mState = BleCommonVariable.UART_PROFILE_DISCONNECTED");//断开连接
                // Closes the GATT handle and clears the shared device fields, so the next
                // connection starts from scratch.
                disconnectGatt();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt arg0, int status) {
            // Only a successful discovery changes BleState.mtu; a failed one is ignored.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleState.mtu = 20;
                Logger.logInfo("onServicesDiscovered state = 0");

            }
        }


        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            Logger.logInfo("onCharacteristicRead,status:" + status);

        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // Write results are only logged; a failed write is not retried here.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.logInfo("-->>@bleService.java/mGattCallback 1.3.5 onCharacteristicWrite() " + status);
            } else {
                Logger.logError("-->>@bleService.java/mGattCallback 1.3.5 onCharacteristicWrite ()" + status);
            }
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {
            Logger.logInfo("onCharacteristicChanged");

            // Every notification goes through the static parser, whatever characteristic it came
            // from.
            processReceivedData(BleService.this, characteristic);
        }
    };

    /**
     * 数据处理
     */
    public static void processReceivedData(BleService service, BluetoothGattCharacteristic
            characteristic) {
        // Takes the bytes only from the characteristic whose UUID matches
        // BleState.readCharacteristic. A frame is 0x50, a flag byte (0x80 for the first frame,
        // 0x00 after that), a byte 2, a payload length n, n payload bytes and a BCC byte, so n + 5
        // bytes in all. A frame may arrive split over several notifications.
        byte[] value = null;

        Logger.logInfo("res UUID:" + BleState.readCharacteristic.getUuid().toString());
        if (BleState.readCharacteristic.getUuid().equals(characteristic.getUuid())) {
            value = characteristic.getValue();
        }

        // Notifications from any other characteristic leave value null and are dropped.
        if (value == null) {
            return;
        }

        int leng = value.length;

        if (leng > 0) {
            Logger.logInfo("recv len:" + leng + " data: " + HexCodec.toHexString(value));
            Logger.logInfo("BuleDoDataConstants.isFirstPake: " + ProtocolState.initialized);

            // ProtocolState.initialized is true while idle between messages;
            // BleTransfer.resetState() is called on each notification received in that state.
            if (ProtocolState.initialized)
                BleTransfer.resetState();

            // Frames are parsed only when Constants.getDefaultLevel() returns 0; otherwise the
            // data is dropped.
            if (Constants.getDefaultLevel() == 0) {
                //第一包数据
                if (leng >= 4 && value[0] == 0x50 && (value[1] & 0xff) == 0x80 && ProtocolState.initialized) {
                    // In the first frame, byte 2 is the number of frames in the message and byte 3
                    // the payload length. The frame goes into row 0. Because initialized must be
                    // true, a first-frame header that arrives mid-message is instead treated as
                    // continuation data.
                    if (!fitsFrame(0, leng)) {
                        Logger.logError("frame length out of range: " + leng);
                        return;
                    }
                    ProtocolState.initialized = false;
                    ProtocolState.sendIndex = 0;
                    ProtocolState.recvIndex = leng;
                    ProtocolState.totalLength = value[2];
                    ProtocolState.sentCount = (value[3] & 0xFF);
                    ProtocolState.receivedCount = 0;
                    for (int i = 0; i < leng; i++) {
                        ProtocolState.frameBuffer[ProtocolState.receivedCount][i] = value[i];
                    }
                    Logger.logInfo("接收到首包帧头数据，共：" + ProtocolState.totalLength + " 大包，头包数据长：" + ProtocolState.sentCount);
                }
                //第二包及遗言包
                else if (leng >= 4 && value[0] == 0x50 && value[1] == 0x00 && ProtocolState.recvIndex == Constants.getMaxByte() + 5) {
                    if (!fitsFrame(value[2] - 1, leng)) {
                        ProtocolState.initialized = true;
                        Logger.logError("frame index out of range: " + value[2]);
                        return;
                    }
                    ProtocolState.recvIndex = leng;
                    // Byte 2 of a later frame is its 1-based index, so a frame with index 2 goes
                    // into row 1; the first frame is implicitly index 1.
                    ProtocolState.receivedCount = value[2] - 1;
                    ProtocolState.sentCount = (value[3] & 0xFF);
                    for (int i = 0; i < leng; i++) {
                        ProtocolState.frameBuffer[ProtocolState.receivedCount][i] = value[i];
                    }
                    Logger.logInfo("当前接受第：" + ProtocolState.totalLength + " 大包，当前包数据长：" + ProtocolState.sentCount);
                } else {
                    Logger.logInfo("WJVariables.BleCurrentRevLargeindex:" + ProtocolState.recvIndex);
                    // Bytes that are neither kind of header are appended to the current row at
                    // recvIndex. If no frame is open (recvIndex 0), they are dropped and the
                    // parser goes back to idle.
                    if (ProtocolState.recvIndex > 0) {
                        if (!fitsFrame(ProtocolState.receivedCount, ProtocolState.recvIndex + leng)) {
                            ProtocolState.initialized = true;
                            Logger.logError("frame length out of range: " + (ProtocolState.recvIndex + leng));
                            return;
                        }
                        for (int i = 0; i < leng; i++) {
                            ProtocolState.frameBuffer[ProtocolState.receivedCount][ProtocolState.recvIndex + i] = value[i];
                        }
                        ProtocolState.recvIndex += leng;
                    } else {
                        ProtocolState.initialized = true;
                        Logger.logInfo("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                        return;
                    }
                }

                // A frame is complete once n + 5 bytes are in. Example: with n = 3, a 5-byte
                // notification followed by a 3-byte one brings recvIndex to 8, which meets 3 + 5.
                // sendIndex then counts whole frame bytes and pendingLength counts finished
                // frames.
                if (ProtocolState.recvIndex >= ProtocolState.sentCount + 5) {
                    ProtocolState.sendIndex += ProtocolState.sentCount + 5;
                    ProtocolState.pendingLength++;
                    Logger.logInfo("BuleDoDataConstants.BleCurrentRevLargeLen=" + ProtocolState.sentCount);

                    if (!fitsFrame(ProtocolState.receivedCount, ProtocolState.sentCount + 4)) {
                        ProtocolState.initialized = true;
                        Logger.logError("frame length out of range: " + ProtocolState.sentCount);
                        return;
                    }
                    // The BCC is the XOR of the 4 header bytes and the n payload bytes. In the n =
                    // 3 example, bytes 0 to 6 are XORed and compared with byte 7, the last one
                    // received.
                    byte sumcheck = 0;
                    for (int k = 0; k < ProtocolState.sentCount + 4; k++) {
                        sumcheck ^= ProtocolState.frameBuffer[ProtocolState.receivedCount][k];
                    }
                    // A checksum mismatch drops the whole message by going back to idle.
                    if (sumcheck != ProtocolState.frameBuffer[ProtocolState.receivedCount][ProtocolState.recvIndex - 1]) {
                        Logger.logInfo("BCC校验错误： " + (int) sumcheck + " " + (int) ProtocolState.frameBuffer[ProtocolState.receivedCount][ProtocolState.recvIndex - 1]);
                        ProtocolState.initialized = true;
                        return;
                    } else
                        Logger.logInfo("Bcc校验Ok ：" + (int) sumcheck + " 当接受总长度： " + ProtocolState.sendIndex);
                }

                // Checking totalLength != 0 stops an idle state, where both counts are zero, from
                // being taken as a finished message.
                if (ProtocolState.pendingLength == ProtocolState.totalLength && ProtocolState.totalLength != 0) {
                    // initialized is set before the bounds checks, so the parser is idle again
                    // even when one of them fails and returns early.
                    ProtocolState.initialized = true;
                    if (ProtocolState.pendingLength > ProtocolState.frameBuffer.length) {
                        Logger.logError("frame count out of range: " + ProtocolState.pendingLength);
                        return;
                    }
                    for (int i = 0; i < ProtocolState.pendingLength; i++) {
                        if (!fitsFrame(i, 4)) {
                            Logger.logError("frame length out of range: " + i);
                            return;
                        }
                        // Each row's payload length is read from its byte 3, and the payload
                        // starts at byte 4.
                        int partLength = ProtocolState.frameBuffer[i][3] & 0xFF;
                        if (!fitsFrame(i, partLength + 4)
                                || i * Constants.getMaxByte() + partLength > ProtocolState.txBuffer.length) {
                            Logger.logError("frame length out of range: " + partLength);
                            return;
                        }
                        // Row i's payload is copied to txBuffer at i * getMaxByte(), so payloads
                        // join end to end only because every frame but the last is full-size.
                        for (int j = 0; j < (ProtocolState.frameBuffer[i][3] & 0xFF); j++) {
                            ProtocolState.txBuffer[i * Constants.getMaxByte() + j] = ProtocolState.frameBuffer[i][j + 4];
                        }
                    }

                    Logger.logInfo("共接受数据：" + ProtocolState.pendingLength + "包，长度：" + ProtocolState.sendIndex);
                    //防拆弹起时通知回调
                    if ((ProtocolState.txBuffer[4] & 0xFF) == 0xC6 && (ProtocolState.txBuffer[5] & 0xFF) == 0x02) {
                        // Bytes 4 and 5 of the joined message are checked. The callback is fired
                        // only while ProtocolState.running is true, and ClientHolder.callback is
                        // preferred over EtcClient.callback.
                        Logger.logError("监听到防拆弹起：" + ProtocolState.running);
                        if (ProtocolState.running) {
                            if (ClientHolder.callback != null) {
                                ClientHolder.callback.onComplete();
                            } else if (EtcClient.callback != null) {
                                EtcClient.callback.onComplete();
                            }
                        }
                    }
                    // ProtocolState.connecting is set after every complete message, whether or not
                    // the callback fired.
                    ProtocolState.connecting = true;
                    return;
                } else return;
            } else {
                return;
            }
        }
    }

    /**
     * Checks that row is a valid frameBuffer row and that end, an exclusive end offset, fits
     * inside that row. Every write into frameBuffer and the checksum read are guarded by it.
     */
    private static boolean fitsFrame(int row, int end) {
        return row >= 0 && row < ProtocolState.frameBuffer.length
                && end >= 0 && end <= ProtocolState.frameBuffer[row].length;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Every bind returns the same binder instance.
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Clears all the shared connection fields, so BleState.device and BleState.gatt must be set
     * again by a new scan before connectDevice can connect.
     */
    public void disconnectGatt() {

        // 为了保证下次调用,gatt不会重新调用close()方法,所以把gatt置为空
        if (BleState.gatt != null)
            BleState.gatt.close();
        // Nulling gatt after close() keeps a later call from closing the same handle a second
        // time.
        BleState.gatt = null;
        // Setting the adapter to null makes connectDevice fetch the default adapter again on the
        // next connection.
        BleState.adapter = null;
        // 当与蓝牙点击断开后,把gatt服务和blecharacteristic也置为空
        BleState.device = null;
        BleState.bleService = null;
        BleState.service = null;
        BleState.writeCharacteristic = null;
    }

}
