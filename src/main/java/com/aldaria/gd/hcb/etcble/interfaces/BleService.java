/*
 * Finds a Bluetooth Low Energy peripheral, connects to it, turns on notifications or indications
 * on one characteristic, and reassembles the framed data it sends back. leScanCallback picks a
 * device by name or address depending on BleState.flag and BleState.busy, stops the scan and calls
 * connect, whose gattCallback starts service discovery once connected; a caller then runs
 * enableTxNotification to write the configuration descriptor. Incoming notifications reach
 * handleCharacteristic, which writes fragments into BleConfig.packetBuffer rows, checks XOR bytes
 * and either joins the payloads into BleConfig.buffer and sets BleConfig.busy or, in one framing
 * mode, broadcasts the bytes. Connection and receive state lives in static fields of BleState and
 * BleConfig, shared with the rest of the program, and releaseGatt clears the connection part of it
 * on disconnect and on destroy.
 */
package com.aldaria.gd.hcb.etcble.interfaces;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.aldaria.gd.hcb.etcble.b.BleConfig;
import com.aldaria.gd.hcb.etcble.b.BleState;
import com.aldaria.gd.hcb.etcble.e.HexUtils;
import com.solnorix.phantom.library.proxy.PluginInterceptService;

import java.util.List;
import java.util.UUID;

/**
 * Apart from the two callback objects, the members work on static state in BleState and BleConfig
 * rather than on instance fields, so two instances of this class would share one connection and
 * one receive buffer.
 */
public class BleService extends PluginInterceptService {


    // 配置uuid
    public static final UUID cccdUuid = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Searched first by enableTxNotification; it is public and not final, so a reassignment takes
     * effect on the next call.
     */
    public static UUID primaryServiceUuid = UUID.fromString("0000ff17-0000-1000-8000-00805f9b34fb");
    /**
     * Searched only when no discovered service matches primaryServiceUuid.
     */
    public static UUID secondaryServiceUuid = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    // 用于开启和关闭设备扫描
    public BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {

            String btName = device.getName();
            String mac = device.getAddress();
            // Results with no name, or arriving after releaseGatt has nulled the adapter, are
            // ignored. The two flags pick the match rule: flag alone matches the name against
            // obuId, busy alone matches the address against serialNumber, both set require both,
            // and neither set accepts any name containing one of five fixed substrings.
            if (btName != null && BleState.adapter != null) {
                if (BleState.flag && !BleState.busy) {
                    // The comparison ignores case, so a device named abc1 matches an obuId of
                    // ABC1.
                    if (btName.equalsIgnoreCase(BleState.obuId)) {
                        // Each matching branch takes the same steps: remember the name and device,
                        // stop scanning, and connect once.
                        BleState.pendingName = btName;
                        BleState.device = device;
                        BleState.adapter.stopLeScan(leScanCallback);
                        // ready guards against a second connect from scan results delivered before
                        // stopLeScan takes effect; in this class it is cleared again only by the
                        // disconnect callback.
                        if (!BleState.ready) {
                            BleState.ready = true;
                            try {
                                // The 300 ms pause runs on the thread that delivers scan results,
                                // before connect starts the connection.
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            connect();// 扫到
                        }
                    }
                } else {
                    if (BleState.busy && !BleState.flag) {
                        // The address is compared with its colons removed, so a colon-separated
                        // address of twelve hex digits matches the same twelve digits written
                        // together, in either case.
                        if (mac.replace(":", "").equalsIgnoreCase(
                                BleState.serialNumber)) {
                            BleState.pendingName = btName;
                            BleState.device = device;
                            BleState.adapter.stopLeScan(leScanCallback);
                            if (!BleState.ready) {
                                BleState.ready = true;
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                connect();// 扫到
                            }
                        }
                    } else {
                        if (BleState.busy && BleState.flag) {
                            if (mac.replace(":", "").equalsIgnoreCase(
                                    BleState.serialNumber) && btName.equalsIgnoreCase(BleState.obuId)) {
                                BleState.pendingName = btName;
                                BleState.device = device;
                                BleState.adapter.stopLeScan(leScanCallback);
                                if (!BleState.ready) {
                                    BleState.ready = true;
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    connect();// 扫到
                                }
                            }
                        }else{
                            // With neither flag set, a case-sensitive substring test is used, so
                            // the first reported device whose name contains any of these fragments
                            // is taken.
                            if (btName.contains("WJ") || btName.contains("AldaRia") || btName.contains("3601") ||
                                    btName.contains("ZYT") || btName.contains("YTK")) {

                                BleState.pendingName = btName;
                                BleState.device = device;
                                BleState.adapter.stopLeScan(leScanCallback);
                                if (!BleState.ready) {
                                    BleState.ready = true;
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    connect();// 扫到
                                }
                            }
                        }
                    }
                }
            }
        }

    };

    /**
     * Fetches the default adapter if none is held, switches Bluetooth on if needed and starts an
     * LE scan whose results go to leScanCallback. The calling thread blocks for five seconds after
     * enable(), and the scan starts after that pause whatever enable() returned.
     */
    public void startScan() {

        Log.i("wjsdk.jar", "-->@BleService/scanBleDevice()"
                + Thread.currentThread().getName());
        if (BleState.adapter == null) {
            BleState.adapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (!BleState.adapter.isEnabled()) {
            Log.i("wjsdk.jar", "-->@BleService/isEnabled() == false");
            BleState.adapter.enable();// 打开蓝牙设备
            // 给足开机时间
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The scan keeps running until leScanCallback matches a device or onDestroy stops it.
        BleState.adapter.startLeScan(leScanCallback);// 开始扫描

        Log.i("wjsdk.jar", "Runing :: Do scanLeDevice...");

    }

    /**
     * 连接已扫描到的蓝牙设备
     */
    public void connect() {
        Log.i("wjsdk.jar", "Thread: " + Thread.currentThread().getName());
        if (BleState.adapter == null) {
            BleState.adapter = BluetoothAdapter.getDefaultAdapter();
        }
        // Same lazy adapter fetch and enable as startScan, but with a three-second pause on the
        // calling thread.
        if (!BleState.adapter.isEnabled()) {
            BleState.adapter.enable();
            Log.w("wjsdk.jar",
                    "-->@BleService/connect()/isEnabled() == false");
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // device is set by leScanCallback and cleared by releaseGatt, so calling connect before a
        // scan match or after a disconnect only logs and returns.
        if (BleState.device == null || BleState.context == null) {
            Log.w("wjsdk.jar",
                    "ERROR ：：DO BluetoothDevice null or BuleCommonConstants.mContext = null");
            return;
        }
        Log.i("wjsdk.jar", "connecting....");
        // connectGatt runs on a new thread, so BleState.gatt is set some time after connect
        // returns. Code that reads it straight afterwards may still see the previous value.
        new Thread() {
            public void run() {
                // autoConnect is false, so one direct connection attempt is made; its connection
                // events arrive at gattCallback.
                BleState.gatt = BleState.device.connectGatt(
                        BleState.context, false, gattCallback);

            }

        }.start();

    }

    /**
     * 查找服务并开启接收特征的通知
     *
     * @return 0 开启成功，-1 未发现服务或未连接，-2、-3 开启失败
     */
    public int enableTxNotification() {
        Log.i("wjsdk.jar", "Runing :: Do enableTXNotification() start!");
        // isdiscover becomes 1 once the primary service has been examined; together with
        // servicelen it decides whether the secondary pass runs.
        int isdiscover = 0;
        // Cleared first so that a null gattService after the first pass means no service matched
        // primaryServiceUuid.
        BleState.gattService = null;
        // connectState is set to 21 on disconnect and to 20 after a successful service discovery. A
        // value of 21 therefore means the current link has no discovered services, and -1 is
        // returned.
        if (BleState.gatt != null && BleState.connectState != 21) {
            /******************************************* 查找第1个服务下面的发送特征 *********************************************************/

            final List<BluetoothGattService> gattServices = BleState.gatt
                    .getServices();
            // servicelen counts down once for each non-matching service and ends at 0 only when
            // none matched; e.g. 3 services with no match give 3 - 3 = 0.
            int servicelen = gattServices.size();
            for (BluetoothGattService service : gattServices) {
                Log.i("wjsdk.jar", "获取到的服务1：" + service.getUuid().toString());
                // Reset for each service, so a candidate found in one service never carries into
                // the next.
                BleState.notifyCharacteristic = null;
                if (service.getUuid().equals(primaryServiceUuid)) {
                    BleState.gattService = service;
                    final List<BluetoothGattCharacteristic> gattCharacteristics = service
                            .getCharacteristics();
                    // len2 counts down and reaches 0 on the last characteristic, which is where a
                    // notify-only candidate is finally used if no indicate characteristic came
                    // first.
                    int len2 = gattCharacteristics.size();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        len2--;
                        Log.i("wjsdk.jar", len2 + "   获取到的特征1："
                                + gattCharacteristic.getUuid().toString());
                        int charaProp = gattCharacteristic.getProperties();
                        Log.i("wjsdk.jar", "获取到特征的属性1：" + charaProp);
                        // Properties are compared for equality, not tested bit by bit: 0x10 is the
                        // notify property and 0x20 the indicate property, so a characteristic with
                        // other bits also set, such as 0x12 or 0x30, matches neither.
                        if (charaProp == 0x10) {
                            BleState.notifyCharacteristic = gattCharacteristic;
                        }
                        // An indicate characteristic wins at once, even when a notify one was seen
                        // before it; e.g. properties [0x10, 0x20] enable indications on the
                        // second.
                        if (charaProp == 0x20) {
                            BleState.notifyCharacteristic = gattCharacteristic;
                            BleState.gatt.setCharacteristicNotification(
                                    gattCharacteristic, true);
                            // cccdUuid is the standard client configuration descriptor; writing
                            // ENABLE_INDICATION_VALUE to it asks the peripheral to start
                            // indications, while setCharacteristicNotification makes the local
                            // stack deliver them to onCharacteristicChanged.
                            BluetoothGattDescriptor descriptor = BleState.notifyCharacteristic
                                    .getDescriptor(cccdUuid);

                            descriptor
                                    .setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

                            BleState.gatt.writeDescriptor(descriptor);
                            Log.i("wjsdk.jar",
                                    "Runing :: Do enableTXNotification() indicate end of success!");// 发现并开启成功了
                            // 0 means the descriptor write was issued; whether the peripheral
                            // accepted it is reported later through the GATT callback.
                            return 0; // 开启成功
                        } else {
                            // Reached on the last characteristic when only notify candidates were
                            // seen; e.g. properties [0x08, 0x10] record the second and enable
                            // notifications on it.
                            if (len2 == 0 && BleState.notifyCharacteristic != null) {
                                BleState.gatt.setCharacteristicNotification(
                                        BleState.notifyCharacteristic, true);
                                BluetoothGattDescriptor descriptor = BleState.notifyCharacteristic
                                        .getDescriptor(cccdUuid);
                                descriptor
                                        .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                BleState.gatt.writeDescriptor(descriptor);
                                Log.i("wjsdk.jar",
                                        "Runing :: Do enableTXNotification() notify end of success!");// 发现并开启成功了
                                return 0;
                            }
                        }
                    }
                    // Reached only when the matching service had no characteristic whose
                    // properties equal 0x10 or 0x20, including an empty characteristic list.
                    if (BleState.notifyCharacteristic == null) {
                        Log.i("wjsdk.jar",
                                "Runing :: Do enableTXNotification() end of fail!");
                        return -3;
                    }
                    isdiscover = 1;
                } else {
                    servicelen--;
                }
            }

            /******************************************* 查找第2个服务下面的发送特征 *********************************************************/

            if (BleState.gattService == null && servicelen == 0 && isdiscover == 0) {
                // servicelen is reset to the list size so the countdown works the same way in this
                // pass.
                servicelen = gattServices.size();
                for (BluetoothGattService service : gattServices) {
                    Log.i("wjsdk.jar",
                            "获取到的服务2：" + service.getUuid().toString());
                    BleState.notifyCharacteristic = null;
                    if (service.getUuid().equals(secondaryServiceUuid)) {
                        BleState.gattService = service;
                        final List<BluetoothGattCharacteristic> gattCharacteristics = service
                                .getCharacteristics();
                        int len2 = gattCharacteristics.size();
                        for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                            len2--;
                            Log.i("wjsdk.jar", len2 + "   获取到的特征2："
                                    + gattCharacteristic.getUuid().toString());
                            int charaProp = gattCharacteristic.getProperties();
                            Log.i("wjsdk.jar", "获取到特征的属性2：" + charaProp);
                            if (charaProp == 0x10) {
                                BleState.notifyCharacteristic = gattCharacteristic;
                            }
                            // Same indicate-first rule as in the primary pass.
                            if (charaProp == 0x20) {
                                BleState.notifyCharacteristic = gattCharacteristic;
                                BleState.gatt.setCharacteristicNotification(
                                        gattCharacteristic, true);
                                // The descriptor is taken from gattCharacteristic, the same object
                                // just stored in notifyCharacteristic.
                                BluetoothGattDescriptor descriptor = gattCharacteristic
                                        .getDescriptor(cccdUuid);

                                descriptor
                                        .setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

                                BleState.gatt.writeDescriptor(descriptor);
                                Log.i("wjsdk.jar",
                                        "Runing :: Do enableTXNotification() indicate end of success!");// 发现并开启成功了
                                return 0; // 开启成功
                            } else {
                                if (len2 == 0 && BleState.notifyCharacteristic != null) {
                                    BleState.gatt.setCharacteristicNotification(
                                            BleState.notifyCharacteristic, true);
                                    BluetoothGattDescriptor descriptor = BleState.notifyCharacteristic
                                            .getDescriptor(cccdUuid);
                                    descriptor
                                            .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    BleState.gatt.writeDescriptor(descriptor);
                                    Log.i("wjsdk.jar",
                                            "Runing :: Do enableTXNotification() notify end of success!");// 发现并开启成功了
                                    return 0;
                                }
                            }
                        }
                        if (BleState.notifyCharacteristic == null) {
                            Log.i("wjsdk.jar",
                                    "Runing :: Do enableTXNotification() end of fail!");
                            return -3;
                        }

                    } else {
                        servicelen--;
                    }
                }
            }

            // servicelen is 0 when the pass that ran skipped every service, which also covers an
            // empty service list.
            if (servicelen == 0) {
                Log.w("wjsdk.jar", "不能发现指定服务： "
                        + secondaryServiceUuid.toString() + " 或 "
                        + primaryServiceUuid.toString());
                Log.i("wjsdk.jar",
                        "Runing :: Do enableTXNotification() end of undiscovered the service-uuid!");
                return -1;
            } else {
                Log.i("wjsdk.jar", "Runing :: Do enableTXNotification() end of fail!");
                return -2;
            }
        } else {
            Log.i("wjsdk.jar",
                    "-->>@bleService/enableTXNotification() BuleCommonConstants.mBluetoothGatt == null");
            return -1;
        }
    }

    // 连接状态更新回调
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // 连接的状态改变监听
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt,
                                            final int status, final int newState) {

            // Setting ready keeps leScanCallback from starting another connection. Service
            // discovery is started on BleState.gatt, the handle stored by connect.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                BleState.ready = true;
                BleState.gatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The handle passed to this callback is stored so that releaseGatt closes this
                // connection. Setting connectState to 21 makes enableTxNotification return -1 until
                // services are discovered on a new link. Clearing ready lets the next scan match
                // connect again.
                BleState.gatt = gatt;
                BleState.ready = false;
                BleState.connected = false;
                BleState.connectState = 21;
                // releaseGatt also nulls device, so reconnecting needs a fresh scan match before
                // connect can do anything.
                releaseGatt();
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt,
                                         final int status) {
            // A failed discovery leaves connectState unchanged.
            if (status == BluetoothGatt.GATT_SUCCESS)
                BleState.connectState = 20;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
        }

        /**
         * Characteristic notification
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {
            // Every changed characteristic is passed on; handleCharacteristic itself drops values
            // whose UUID differs from notifyCharacteristic.
            handleCharacteristic(BleService.this, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {

        }

    };



    /**
     * Also nulls adapter, so startScan and connect fetch the default adapter again. Exceptions
     * are logged and swallowed, so onDestroy still reaches super.onDestroy().
     */
    public void releaseGatt() {
        try {
            // gatt is closed before it is nulled; once null, enableTxNotification returns -1 until
            // a later connect stores a new handle.
            if (BleState.gatt != null) {
                BleState.gatt.close();
                BleState.gatt = null;
            }
            // With device null, connect returns early until leScanCallback matches a device again.
            BleState.device = null;
            BleState.bleService = null;
            BleState.gattService = null;
            BleState.writeCharacteristic = null;
            BleState.adapter = null;
            BleState.bleDevice = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The scan is stopped before releaseGatt because releaseGatt nulls adapter, after which
        // the callback could no longer be unregistered here.
        if (BleState.adapter != null) {
            BleState.adapter.stopLeScan(leScanCallback);
        }
        releaseGatt();
        super.onDestroy();
    }

    /**
     * BleTransport.getPayloadOffset() selects the framing: 0 uses frames starting 0x50, 3 keeps
     * whole 0xFE 0x01 frames in row 0 and broadcasts them, and any other value stores 0xFE 0x01
     * frames with their first 13 bytes dropped. Each packet of a multi-packet message goes into
     * its own row of BleConfig.packetBuffer, offset counts bytes received for the current packet,
     * and recvIndex counts completed packets; when recvIndex reaches sendIndex the payloads are
     * joined into BleConfig.buffer and BleConfig.busy is set.
     */
    public static void handleCharacteristic(BleService service,
                                            BluetoothGattCharacteristic characteristic) {
        // Until enableTxNotification has chosen notifyCharacteristic, every value is dropped.
        if (BleState.notifyCharacteristic == null) {
            Log.w("wjsdk.jar",
                    "Running :: Do broadcastUpdate() BuleCommonConstants.mReadCharacteristic == null");
        } else if (BleState.notifyCharacteristic.getUuid().equals(
                characteristic.getUuid())) {
            final byte[] data = characteristic.getValue();
            int datalen = data.length;
            Log.i("wjsdk.jar",
                    "接收到的蓝牙数据：" + HexUtils.toHexString(data) + "   长度：" + data.length);

            // An empty value is logged and ignored, leaving all receive state as it was.
            if (datalen > 0) {
                // -1：处理中，0：出错或未收全，1：全部收到并校验完成
                int flag = -1;
                Log.i("wjsdk.jar", "BuleDoDataConstants.isFirstPake: " + BleConfig.enabled);
                if (BleTransport.getPayloadOffset() == 0) {// 大数据包接收处理
                    // A first packet needs 0x50, a second byte whose high nibble is 8 (0x83
                    // passes, 0x03 does not), and BleConfig.enabled, which is true between
                    // messages and after an error; this is how a new message restarts reception.
                    if (datalen > 2 && data[0] == 0x50
                            && (byte) (data[1] & 0xF0) == (byte) 0x80
                            && BleConfig.enabled) {
                        // At least 4 bytes are needed because bytes 2 and 3 are read next, and the
                        // whole frame must fit in row 0.
                        if (datalen < 4 || !rowInRange(0, 0, datalen)) {
                            restartReceive();
                            return;
                        }
                        // enabled goes false so that header-like frames in the middle of a message
                        // are not taken as a new start.
                        BleConfig.enabled = false;
                        BleConfig.errorCount = 0;
                        BleConfig.offset = datalen;
                        // Byte 2 gives how many packets the message has and byte 3 the payload
                        // length of this packet; the whole packet is that length plus 5 bytes, 4
                        // header bytes and a trailing check byte.
                        BleConfig.sendIndex = data[2];
                        BleConfig.sentCount = (data[3] & 0xFF);
                        BleConfig.retryCount = 0;
                        for (int i = 0; i < datalen; i++) {
                            BleConfig.packetBuffer[BleConfig.retryCount][i] = data[i];
                        }
                        Log.i("wjsdk.jar", "接收到首包帧头数据，共：" + BleConfig.sendIndex + " 大包，头包数据长："
                                + BleConfig.sentCount);
                    } else if (datalen > 2
                            && data[0] == 0x50
                            && data[1] == 0
                            && BleConfig.offset == BleConfig.sentCount + 5) {
                        // A later packet is accepted only when the previous one ended exactly at
                        // offset == sentCount + 5. Byte 2 is its 1-based number, so packet 2 goes
                        // into row 1; a byte of 0 or below gives a negative row, which rowInRange
                        // rejects.
                        if (datalen < 4 || !rowInRange(data[2] - 1, 0, datalen)) {
                            restartReceive();
                            return;
                        }
                        BleConfig.offset = datalen;
                        BleConfig.retryCount = data[2] - 1;
                        BleConfig.sentCount = (data[3] & 0xFF);
                        for (int i = 0; i < datalen; i++) {
                            BleConfig.packetBuffer[BleConfig.retryCount][i] = data[i];
                        }
                        Log.i("wjsdk.jar", "当前接受第：" + (BleConfig.retryCount + 1)
                                + " 大包，当前包数据长：" + BleConfig.sentCount);

                    } else {
                        // A fragment with no header before it, such as one arriving after
                        // restartReceive zeroed offset, ends this call with flag 0 and re-arms the
                        // first-packet test.
                        if (BleConfig.offset <= 0) {
                            // 错误，应该要重新开始接收
                            BleConfig.enabled = true;
                            flag = 0;
                            Log.w("wjsdk.jar", "WJDoDataConstants.BleCurrentRevLargeindex == 0");
                        } else {

                            // Fragments are appended where the previous one ended; e.g. a 20-byte
                            // header frame then a 20-byte fragment leaves offset 40.
                            if (!rowInRange(BleConfig.retryCount, BleConfig.offset, datalen)) {
                                restartReceive();
                                return;
                            }
                            for (int m = 0; m < datalen; m++) {
                                BleConfig.packetBuffer[BleConfig.retryCount][BleConfig.offset
                                        + m] = data[m];
                            }

                            BleConfig.offset += datalen;
                        }
                    }

                    if (flag == -1) {

                        // A packet is complete once offset reaches sentCount + 5; e.g. sentCount
                        // 10 needs 15 bytes.
                        if (BleConfig.offset >= (BleConfig.sentCount + 5)) {

                            // errorCount accumulates the byte count of completed packets and is
                            // only logged in this method.
                            BleConfig.errorCount += (BleConfig.sentCount + 5);
                            BleConfig.recvIndex++;
                            Log.i("wjsdk.jar", "BuleDoDataConstants.BleCurrentRevLargeLen="
                                    + BleConfig.sentCount);
                            byte bcc = 0;

                            // The check byte is the XOR of the first sentCount + 4 bytes; for
                            // sentCount 10, bytes 0..13 are XORed and compared with the byte at
                            // offset - 1, which is index 14 when offset is exactly 15.
                            for (int k = 0; k < BleConfig.sentCount + 4; k++) {
                                bcc ^= BleConfig.packetBuffer[BleConfig.retryCount][k];
                            }
                            if (bcc != BleConfig.packetBuffer[BleConfig.retryCount][(BleConfig.offset) - 1]) {
                                // A mismatch sets flag 0, so this call does not assemble the
                                // message.
                                flag = 0;
                                Log.w("wjsdk.jar", "BCC校验错误： " + bcc + " " + BleConfig.packetBuffer[BleConfig.retryCount][BleConfig.offset - 1]);
                            } else {
                                Log.i("wjsdk.jar", "Bcc校验Ok ：" + bcc
                                        + " 当接受总长度： " + ((BleConfig.errorCount)));
                            }

                        }
                        // The message is assembled only when completed packets equal the count
                        // announced in the first packet; a count of 0 never completes.
                        if (flag == -1 && BleConfig.recvIndex == BleConfig.sendIndex && BleConfig.sendIndex != 0) {// 收到全部，并校验完成
                            BleConfig.enabled = true;
                            // packetsFit(3) checks every row and buffer range the copy loop below
                            // touches, with the length byte at index 3, so the loop cannot index
                            // out of bounds.
                            if (!packetsFit(3)) {
                                restartReceive();
                                return;
                            }
                            for (int g = 0; g < BleConfig.recvIndex; g++) {
                                // Row g's payload starts at index 4 and goes into buffer at the
                                // previous row's length times g; e.g. lengths 100 and 30 place row
                                // 0 at 0..99 and row 1 at 100..129, which holds when every packet
                                // before the last has the same length.
                                for (int m = 0; m < ((BleConfig.packetBuffer[g][3]) & 0xFF); m++) {
                                    if (g == 0) {
                                        BleConfig.buffer[m] = BleConfig.packetBuffer[g][m + 4];
                                    } else {
                                        BleConfig.buffer[(((BleConfig.packetBuffer[g - 1][3]) & 0xFF) * g)
                                                + m] = BleConfig.packetBuffer[g][m + 4];
                                    }
                                }
                            }
                            Log.i("wjsdk.jar", "共接受数据：" + BleConfig.recvIndex + "包，长度："
                                    + (BleConfig.errorCount));
                            flag = 1;

                        } else {
                            // flag 0 also covers an intermediate packet that completed normally;
                            // it only means no whole message is ready yet.
                            flag = 0;
                        }
                    }


                } else if (BleTransport.getPayloadOffset() == 3) {// 开方CRC数据包处理
                    // In this mode every frame starting 0xFE 0x01 is taken as a first packet,
                    // whatever enabled holds.
                    if (datalen > 1 && data[0] == (byte) 0xFE && data[1] == 0x01) {
                        // At least 15 bytes are required because byte 14 is read for the packet
                        // count.
                        if (datalen < 15 || !rowInRange(0, 0, datalen)) {
                            restartReceive();
                            return;
                        }
                        BleConfig.errorCount = 0;
                        BleConfig.offset = datalen;
                        BleConfig.retryCount = 0;
                        // sentCount is here a 16-bit big-endian length from bytes 2 and 3, e.g.
                        // 0x01 0x2C gives 300, and the packet is complete when offset reaches it.
                        BleConfig.sentCount = (data[2] & 0xFF);
                        BleConfig.sentCount <<= 8;
                        BleConfig.sentCount += (data[3] & 0xFF);
                        // When getPayloadOffset() is not 2, the packet count is the low four bits
                        // of byte 14 plus one, e.g. 0x12 gives 3.
                        if (BleTransport.getPayloadOffset() != 2) {
                            BleConfig.sendIndex = ((data[14] & 0x0F) + 1);
                        } else {
                            BleConfig.sendIndex = ((data[13] & 0x0F) + 1);
                        }

                        // The whole frame, header included, is kept in row 0.
                        for (int i = 0; i < datalen; i++) {
                            BleConfig.packetBuffer[BleConfig.retryCount][i] = data[i];
                        }
                        Log.i("wjsdk.jar", "收到首包的头包数据，共 ： " + BleConfig.sendIndex
                                + " 包，当前包长 ：" + BleConfig.sentCount);
                    } else if (datalen > 1 && data[0] == (byte) 0xFE
                            && data[1] == 0x01
                            && BleConfig.offset == BleConfig.sentCount) {
                        // A later header must carry 7 bytes from index 13; its row counts down
                        // from sendIndex, e.g. sendIndex 3 with byte 14 equal to 2 gives row 0,
                        // and with 0 gives row 2.
                        if (!inRange(data, 13, 7)) {
                            restartReceive();
                            return;
                        }
                        BleConfig.offset = datalen;
                        if (BleTransport.getPayloadOffset() != 2) {
                            BleConfig.retryCount = BleConfig.sendIndex
                                    - (data[14]) - 1;
                        } else {
                            BleConfig.retryCount = BleConfig.sendIndex
                                    - (data[13]) - 1;
                        }

                        BleConfig.sentCount = (data[2] & 0xFF);
                        BleConfig.sentCount <<= 8;
                        BleConfig.sentCount += (data[3] & 0xFF);
                        if (!rowInRange(BleConfig.retryCount, 0, 7)) {
                            restartReceive();
                            return;
                        }
                        // Only bytes 13..19 of such a frame are stored, at the start of its row.
                        for (int i = 0; i < 7; i++) {
                            BleConfig.packetBuffer[BleConfig.retryCount][i] = data[i + 13];
                        }
                        Log.i("wjsdk.jar", "收到非首包的头包数据，第 ： " + BleConfig.sendIndex
                                + " 包，当前包长 ：" + BleConfig.sentCount);
                    } else {
                        // Same no-header case as in mode 0, tested here as offset == 0.
                        if (BleConfig.offset == 0) {
                            // 错误，应该要重新开始接收
                            BleConfig.enabled = true;
                            flag = 0;
                            Log.w("wjsdk.jar", "WJDoDataConstants.BleCurrentRevLargeindex == 0");
                        } else {

                            // Fragments are appended at offset in the current row, with no bytes
                            // skipped in this mode.
                            if (!rowInRange(BleConfig.retryCount, BleConfig.offset, datalen)) {
                                restartReceive();
                                return;
                            }
                            for (int m = 0; m < datalen; m++) {
                                BleConfig.packetBuffer[BleConfig.retryCount][BleConfig.offset
                                        + m] = data[m];
                            }
                            BleConfig.offset += datalen;
                        }
                    }
                    if (flag == -1) {
                        Log.i("wjsdk.jar",
                                "BuleDoDataConstants.BleCurrentRevLargeindex: "
                                        + BleConfig.offset + "  inputlen:"
                                        + datalen);
                        // Once offset reaches the 16-bit length, the first offset bytes of row 0
                        // are copied out and broadcast; no check byte is tested, and flag stays
                        // -1, so busy is not set in this mode.
                        if (BleConfig.offset >= BleConfig.sentCount) {// 接收完成一包
                            if (!rowInRange(0, 0, BleConfig.offset)) {
                                restartReceive();
                                return;
                            }
                            // bbuf is a fresh copy, so later fragments overwriting row 0 do not
                            // change what receivers got.
                            byte[] bbuf = new byte[BleConfig.offset];
                            System.arraycopy(BleConfig.packetBuffer[0], 0, bbuf, 0,
                                    BleConfig.offset);

                            // Receivers registered for the action com.wjble.REVDATA get the raw
                            // frame bytes under the extra "data"; BleState.context must be
                            // non-null here.
                            Intent revdata = new Intent("com.wjble.REVDATA");
                            revdata.putExtra("data", bbuf);
                            BleState.context.sendBroadcast(revdata);

                        }
                    }


                } else {// 非开放CRC数据包处理

                    Log.i("wjsdk.jar", "BuleDoDataConstants.isFirstPake:" + BleConfig.enabled);
                    // Frames longer than 13 bytes may be headers; shorter ones are always treated
                    // as continuation fragments.
                    if (datalen > 13) {// 大数据
                        // A header starts 0xFE 0x01 and has 0x33 at index 12 or 13; the first
                        // packet also needs enabled.
                        if ((data[0] & 0xFF) == 0xFE
                                && data[1] == 0x01
                                && ((((data[12] & 0xFF) == 0x33) || ((data[13] & 0xFF) == 0x33)))
                                && (BleConfig.enabled)) {
                            // Bytes 13..19 must exist, so a header frame is at least 20 bytes.
                            if (!inRange(data, 13, 7) || !rowInRange(0, 0, 7)) {
                                restartReceive();
                                return;
                            }
                            BleConfig.enabled = false;
                            BleConfig.errorCount = 0;
                            // offset counts every frame byte received, including the 13 leading
                            // bytes that are never stored, so row positions are offset - 13.
                            BleConfig.offset = datalen;
                            BleConfig.retryCount = 0;

                            // Same 16-bit big-endian packet length as in mode 3, counted in frame
                            // bytes.
                            BleConfig.sentCount = ((data[2]) & 0xFF);
                            BleConfig.sentCount <<= 8;
                            BleConfig.sentCount += (data[3] & 0xFF);
                            if (BleTransport.getPayloadOffset() != 2) {
                                BleConfig.sendIndex = ((data[14] & 0x0F) + 1);
                            } else {
                                BleConfig.sendIndex = ((data[13] & 0x0F) + 1);
                            }

                            // Only bytes 13..19 go into row 0, so a 20-byte header leaves offset
                            // 20 with row bytes 0..6 filled.
                            for (int i = 0; i < 7; i++) {
                                BleConfig.packetBuffer[BleConfig.retryCount][i] = data[i + 13];
                            }
                            Log.i("wjsdk.jar", "收到首包的头包数据，共 ： " + BleConfig.sendIndex
                                    + " 包，当前包长 ：" + BleConfig.sentCount);
                        } else if ((data[0] & 0xFF) == 0xFE
                                && data[1] == 0x01
                                && ((((data[12] & 0xFF) == 0x33) || ((data[13] & 0xFF) == 0x33)))
                                && BleConfig.offset == BleConfig.sentCount) {
                            if (!inRange(data, 13, 7)) {
                                restartReceive();
                                return;
                            }
                            BleConfig.offset = datalen;
                            // The row is counted down from sendIndex as in mode 3, using byte 13
                            // instead of 14 when getPayloadOffset() is 2.
                            if (BleTransport.getPayloadOffset() != 2) {
                                BleConfig.retryCount = BleConfig.sendIndex
                                        - (data[14]) - 1;
                            } else {
                                BleConfig.retryCount = BleConfig.sendIndex
                                        - (data[13]) - 1;
                            }
                            BleConfig.sentCount = (data[2] & 0xFF);
                            BleConfig.sentCount <<= 8;
                            BleConfig.sentCount += (data[3] & 0xFF);

                            if (!rowInRange(BleConfig.retryCount, 0, 7)) {
                                restartReceive();
                                return;
                            }
                            for (int i = 0; i < 7; i++) {
                                BleConfig.packetBuffer[BleConfig.retryCount][i] = data[i + 13];
                            }
                            Log.i("wjsdk.jar", "收到非首包的头包数据，第 ： " + BleConfig.sendIndex
                                    + " 包，当前包长 ：" + BleConfig.sentCount);
                        } else {
                            if (BleConfig.offset == 0) {
                                // 错误，应该要重新开始接收
                                BleConfig.enabled = true;
                                flag = 0;
                                Log.w("wjsdk.jar", "WJDoDataConstants.BleCurrentRevLargeindex == 0");
                            } else {

                                // A 10-byte fragment is only logged with its starting offset, then
                                // stored like any other.
                                if (datalen == 10) {
                                    Log.w("wjsdk.jar",
                                            "befor  BuleDoDataConstants.BleCurrentRevLargeindex: "
                                                    + BleConfig.offset + "  inputlen:"
                                                    + datalen);
                                }

                                // Fragments land at offset - 13; after a 20-byte header, a 20-byte
                                // fragment fills row bytes 7..26 and offset becomes 40.
                                if (!rowInRange(BleConfig.retryCount, BleConfig.offset - 13, datalen)) {
                                    restartReceive();
                                    return;
                                }
                                for (int m = 0; m < datalen; m++) {
                                    BleConfig.packetBuffer[BleConfig.retryCount][BleConfig.offset - 13
                                            + m] = data[m];
                                }
                                BleConfig.offset += datalen;
                            }
                        }

                    } else {
                        // Frames of 13 bytes or fewer take the same append path; e.g. a 10-byte
                        // fragment at offset 40 fills row bytes 27..36.
                        if (BleConfig.offset == 0) {
                            // 错误，应该要重新开始接收
                            BleConfig.enabled = true;
                            flag = 0;
                            Log.w("wjsdk.jar", "WJDoDataConstants.BleCurrentRevLargeindex == 0");
                        } else {

                            if (!rowInRange(BleConfig.retryCount, BleConfig.offset - 13, datalen)) {
                                restartReceive();
                                return;
                            }
                            for (int m = 0; m < datalen; m++) {
                                BleConfig.packetBuffer[BleConfig.retryCount][BleConfig.offset
                                        - 13 + m] = data[m];
                            }
                            BleConfig.offset += datalen;
                        }
                    }
                    if (flag == -1) {
                        Log.i("wjsdk.jar",
                                "BuleDoDataConstants.BleCurrentRevLargeindex: "
                                        + BleConfig.offset + "  inputlen:"
                                        + datalen);
                        // Completion is offset reaching the 16-bit length, counted in frame bytes
                        // including the 13 skipped ones.
                        if (BleConfig.offset >= BleConfig.sentCount) {// 接收完成一包

                            BleConfig.errorCount += BleConfig.sentCount;
                            BleConfig.recvIndex++;
                            // Row bytes 0..2 must exist before the length byte is read.
                            if (!rowInRange(BleConfig.retryCount, 0, 3)) {
                                restartReceive();
                                return;
                            }
                            byte bcc = 0;
                            int xorLen = 0;
                            // With getPayloadOffset() not 2, row byte 2 is the payload length and
                            // the XOR covers that plus 3 bytes, e.g. 10 gives bytes 0..12; with 2,
                            // it covers row byte 1 plus 2.
                            if (BleTransport.getPayloadOffset() != 2) {
                                xorLen = (BleConfig.packetBuffer[BleConfig.retryCount][2] & 0xFF) + 3;
                            } else {
                                xorLen = (BleConfig.packetBuffer[BleConfig.retryCount][1] & 0xFF) + 2;
                            }
                            // The check byte is read at offset - 16 in the row, two bytes before
                            // the last stored one; both it and the XOR range must lie inside the
                            // row.
                            if (!rowInRange(BleConfig.retryCount, 0, xorLen)
                                    || !rowInRange(BleConfig.retryCount, BleConfig.offset - 13 - 3, 1)) {
                                restartReceive();
                                return;
                            }
                            for (int k = 0; k < xorLen; k++) {
                                bcc ^= BleConfig.packetBuffer[BleConfig.retryCount][k];
                            }
                            if (bcc != BleConfig.packetBuffer[BleConfig.retryCount][BleConfig.offset
                                    - 13 - 3]) {// xor失败，重新接收
                                // A mismatch sets flag 0, so this call does not assemble the
                                // message.
                                flag = 0;
                                Log.w("wjsdk.jar", "BCC校验错误： " + bcc + " "
                                        + BleConfig.packetBuffer[BleConfig.retryCount][BleConfig.offset - 13 - 3]);
                            } else {
                                Log.i("wjsdk.jar", "Bcc校验Ok ：" + bcc
                                        + " 当接受总长度： " + BleConfig.errorCount);
                            }
                        }
                        // Same completion rule as mode 0: completed packets must equal the
                        // announced count, which must be non-zero.
                        if (flag == -1 && BleConfig.recvIndex == BleConfig.sendIndex && BleConfig.sendIndex != 0) {// 收到全部，并校验完成
                            BleConfig.enabled = true;
                            // The length byte index, 2 or 1, equals start - 1 in the copy loop
                            // below, so packetsFit validates exactly the ranges the loop uses.
                            if (!packetsFit(BleTransport.getPayloadOffset() != 2 ? 2 : 1)) {
                                restartReceive();
                                return;
                            }
                            for (int g = 0; g < BleConfig.recvIndex; g++) {
                                int start;
                                if (BleTransport.getPayloadOffset() != 2) {
                                    start = 3;
                                } else {
                                    start = 2;
                                }
                                // Row g's payload starts at start and its length is the byte just
                                // before it; placement uses the same previous-length-times-g base
                                // as in mode 0.
                                for (int m = 0; m < ((BleConfig.packetBuffer[g][start - 1]) & 0xFF); m++) {
                                    if (g == 0) {
                                        BleConfig.buffer[m] = BleConfig.packetBuffer[g][m + start];
                                    } else {
                                        BleConfig.buffer[m
                                                + (((BleConfig.packetBuffer[g - 1][start - 1]) & 0xFF) * g)] = BleConfig.packetBuffer[g][m
                                                + start];
                                    }
                                }
                            }
                            Log.i("wjsdk.jar", "共接受数据：" + BleConfig.recvIndex + "包，长度："
                                    + (BleConfig.errorCount));
                            flag = 1;

                        } else {
                            flag = 0;
                        }
                    }
                }

                // busy tells the rest of the program a whole message is in BleConfig.buffer; this
                // method does not clear it.
                if (flag == 1) {
                    BleConfig.busy = true;
                }
            } else {
                Log.w("wjsdk.jar",
                        "Running :: Do readData( ) the value of length < 1");
            }
        } else {
            Log.w("wjsdk.jar",
                    "Running :: Do readData( ) the value of length < 1");
        }
    }


    /**
     * Written as start <= length - len rather than start + len <= length so that a large len
     * cannot overflow int; e.g. length 20, start 13, len 7 passes and length 19 fails. A null
     * array, a negative start or a negative len fails.
     */
    private static boolean inRange(byte[] array, int start, int len) {
        return array != null && start >= 0 && len >= 0 && start <= array.length - len;
    }

    /**
     * The row index is checked first, which rejects the negative rows the countdown formulas can
     * produce, then the column range inside that row.
     */
    private static boolean rowInRange(int row, int start, int len) {
        return row >= 0 && row < BleConfig.packetBuffer.length
                && inRange(BleConfig.packetBuffer[row], start, len);
    }

    /**
     * Replays the copy loop's index arithmetic for rows 0..recvIndex-1 without copying: each row
     * must hold its length byte and that many payload bytes after it, and base..base+len must fit
     * in BleConfig.buffer. Returns true when recvIndex is 0.
     */
    private static boolean packetsFit(int lenIndex) {
        for (int g = 0; g < BleConfig.recvIndex; g++) {
            if (!rowInRange(g, 0, lenIndex + 1)) {
                return false;
            }
            int len = BleConfig.packetBuffer[g][lenIndex] & 0xFF;
            int base = g == 0 ? 0 : (BleConfig.packetBuffer[g - 1][lenIndex] & 0xFF) * g;
            if (!rowInRange(g, lenIndex + 1, len) || base > BleConfig.buffer.length - len) {
                return false;
            }
        }
        return true;
    }

    /**
     * Re-arms the first-packet test and zeroes offset, so a following fragment without a header is
     * rejected until a new header arrives. Row contents and the packet counters are left as they
     * are.
     */
    private static void restartReceive() {
        BleConfig.enabled = true;
        BleConfig.offset = 0;
        Log.w("wjsdk.jar", "Running :: Do readData( ) packet length or index out of range");
    }

    /**
     * No binder is returned, so this service offers no bound interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
