/*
 * Drives one Bluetooth LE link and decodes what the device sends back. scanBleDevice starts a
 * scan, and scanCallback picks a device by name and/or address and calls connect. gattCallback
 * then reacts to the link coming up by starting service discovery, after which
 * enableTXNotification must run to choose the characteristic whose notifications feed
 * onDataReceived. All state lives in static fields of BleCommonConstants (adapter, GATT, device,
 * flags) and BleDataConstants (buffers, counters), so each step reads what the previous one
 * stored. onDataReceived rebuilds multi-fragment frames in one of three formats chosen by
 * DeviceMode.getMode(), then sets responseReady or sends a broadcast.
 */
package com.aldaria.etcble.hcb.interfaces;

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
import android.text.TextUtils;

import com.aldaria.etcble.hcb.constants.BleCommonConstants;
import com.aldaria.etcble.hcb.constants.BleDataConstants;
import com.aldaria.etcble.hcb.util.BleLogger;
import com.aldaria.etcble.hcb.util.DeviceMode;
import com.aldaria.etcble.hcb.util.HexUtil;
import com.solnorix.phantom.library.proxy.PluginInterceptService;

import java.util.List;
import java.util.UUID;

/**
 * Extends PluginInterceptService and overrides only onBind and onDestroy; the Bluetooth work is
 * done by the public methods and the two callback fields.
 */
public class BleService extends PluginInterceptService{

    /**
     * Searched first by enableTXNotification; the field is not final, so assigning another UUID
     * before that call changes which service is used.
     */
    public static UUID primaryServiceUuid = UUID.fromString("0000ff17-0000-1000-8000-00805f9b34fb");
    /**
     * Fallback service, tried only when no discovered service has primaryServiceUuid.
     */
    public static UUID secondaryServiceUuid = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor; writing an enable value into it is
     * what asks the device to start sending notifications or indications.
     */
    public static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Called for each advertisement heard during the scan. Every branch that matches does the same
     * steps: record the name and device, stop the scan with this same callback instance, and
     * connect once. Checking and setting isConnected before the 300 ms pause stops any later
     * matching result from opening a second connection while the flag stays true.
     */
    public BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            String devName = device.getName();
            // Devices that report no name are dropped before any filter runs, so even address-only
            // filtering never matches them.
            if(devName == null)
            {
                return;
            }
            String device_macAddress = device.getAddress();
            // An empty address is only left out of the log; the device still goes on to the
            // filters.
            if( !TextUtils.isEmpty(device_macAddress))
            {
                BleLogger.info("bleService::device.getAddress():" + device_macAddress);
            }
            BleLogger.info("bleService::device.getName():" + devName);

            // Four exclusive cases on the two flags: name only, address only, both, and neither.
            // The last one is reached only when both flags are false and falls back to built-in
            // name patterns. Name comparisons ignore case.
            if(BleCommonConstants.filterByName && !BleCommonConstants.filterByMac) {
                if (devName.equalsIgnoreCase(BleCommonConstants.targetName)) {
                    BleLogger.info("bleService::rssi:" + rssi);
                    BleCommonConstants.deviceName = devName;
                    BleLogger.info("发现Acme设备");
                    BleCommonConstants.bluetoothDevice = device;
                    // Stopped before connecting; stopLeScan needs the same callback object that
                    // was passed to startLeScan.
                    BleCommonConstants.bluetoothAdapter.stopLeScan(scanCallback);

                    // isConnected is set before the link exists, and only onConnectionStateChange
                    // sets it back to false on disconnect, so until then no further match
                    // connects.
                    if (!BleCommonConstants.isConnected) {
                        BleCommonConstants.isConnected = true;

                        try {
                            // Blocks the thread that delivered this scan result for 300 ms before
                            // connect is called.
                            Thread.sleep(300L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        //连接蓝牙
                        connect();
                    }
                }
            } else if (BleCommonConstants.filterByMac && !BleCommonConstants.filterByName) {
                // The address is compared with colons removed and case ignored, so targetMac must
                // hold bare hex: AA:bb:01:02:03:04 becomes AAbb01020304, which matches
                // aabb01020304.
                if (device_macAddress.replace(":", "").equalsIgnoreCase(BleCommonConstants.targetMac)) {
                    BleCommonConstants.deviceName = devName;
                    BleLogger.info("bleService::rssi:" + rssi);
                    BleLogger.info("发现Acme设备");
                    BleCommonConstants.bluetoothDevice = device;
                    BleCommonConstants.bluetoothAdapter.stopLeScan(scanCallback);

                    if (!BleCommonConstants.isConnected) {
                        BleCommonConstants.isConnected = true;

                        try {
                            Thread.sleep(300L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        //连接蓝牙
                        connect();
                    }
                }
            }
            else if (BleCommonConstants.filterByMac && BleCommonConstants.filterByName) {
                // Both the bare address and the name must equal their targets.
                if (device_macAddress.replace(":", "").equalsIgnoreCase(BleCommonConstants.targetMac)
                        && devName.equalsIgnoreCase(BleCommonConstants.targetName)) {
                    BleCommonConstants.deviceName = devName;
                    BleLogger.info("bleService::rssi:" + rssi);
                    BleLogger.info("发现Acme设备");
                    BleCommonConstants.bluetoothDevice = device;
                    BleCommonConstants.bluetoothAdapter.stopLeScan(scanCallback);

                    if (!BleCommonConstants.isConnected) {
                        BleCommonConstants.isConnected = true;

                        try {
                            Thread.sleep(300L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        //连接蓝牙
                        connect();
                    }
                }
            }
            else if (devName.contains("WJ") || devName.contains("AldaRia")
                    || devName.contains("3601")|| devName.contains("ZYT")

                    || devName.toUpperCase().startsWith("LJ09")
                    )
            {
                // Reached only with both filter flags false: the name must contain one of the
                // fixed substrings (case-sensitive) or, once upper-cased, start with the fixed
                // prefix.
                BleCommonConstants.deviceName = devName;
                BleLogger.info("bleService::rssi:" + rssi);
                BleLogger.info("发现Acme设备");
                BleCommonConstants.bluetoothDevice = device;
                BleCommonConstants.bluetoothAdapter.stopLeScan(scanCallback);

                if (!BleCommonConstants.isConnected) {
                    BleCommonConstants.isConnected = true;

                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    //连接蓝牙
                    connect();

                }
            }
        }
    };

    /**
     * Fetches the default adapter when none is stored, for example after disconnect dropped it. If
     * Bluetooth is off, it requests enabling and then waits a fixed 5 s, blocking the caller,
     * because enable() only starts the switch-on. Results then go to scanCallback until a match
     * stops the scan.
     */
    public void scanBleDevice() {
        BleLogger.info("-->@BleService/scanBleDevice()"+  Thread.currentThread().getName() );
        if(BleCommonConstants.bluetoothAdapter == null ){
            BleCommonConstants.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if(!BleCommonConstants.bluetoothAdapter.isEnabled())
        {
            BleLogger.info("-->@BleService/isEnabled() == false");
            BleCommonConstants.bluetoothAdapter.enable();
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        BleCommonConstants.bluetoothAdapter.startLeScan(scanCallback);

        BleLogger.info("Runing :: Do scanLeDevice...");
    }

    /**
     * Uses the device stored by scanCallback and the context in BleCommonConstants; without either
     * it logs and returns, and connect itself never changes isConnected. Bluetooth is switched on
     * with a 3 s wait, as in scanBleDevice.
     */
    public void connect()
    {
        BleLogger.info("Thread: "+Thread.currentThread().getName());
        if(BleCommonConstants.bluetoothAdapter == null ){
            BleCommonConstants.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if(!BleCommonConstants.bluetoothAdapter.isEnabled())
        {
            BleCommonConstants.bluetoothAdapter.enable();
            BleLogger.error("-->@BleService/connect()/isEnabled() == false");
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(BleCommonConstants.bluetoothDevice == null || BleCommonConstants.context == null)
        {
            BleLogger.error("ERROR ：：DO BluetoothDevice null or BuleCommonConstants.mContext = null");
            return ;
        }
        BleLogger.info("connecting....");
        // connectGatt runs on its own thread so connect returns at once. autoConnect false makes a
        // direct attempt, and the returned handle becomes bluetoothGatt, which gattCallback and
        // enableTXNotification use. Connection events arrive in gattCallback.
        new Thread() {
            @Override
            public void run() {
                //获取蓝牙gatt
                BleCommonConstants.bluetoothGatt = BleCommonConstants.bluetoothDevice.connectGatt(BleCommonConstants.context, false, gattCallback);
            }
        }.start();
    }

    /**
     * Enable TXNotification on the read characteristic of the device service.
     *
     * return: 0 : success; -1 : not connected or the services are not found;
     *         -3 : no notify or indicate characteristic; -2 : any other failure
     */
    //将数据写入端口中 接收设备的数据
    public int enableTXNotification() {
        // Must run after service discovery has finished, because getServices only returns what
        // discovery cached; with an empty list the method ends with -1. A 0 means the descriptor
        // write was issued; its completion is not awaited here.
        BleLogger.info("Runing :: Do enableTXNotification() start!");
        // Cleared so that a null gattService after the first loop shows that no service had the
        // primary UUID during this call.
        BleCommonConstants.gattService = null;
        //未获取通信端口
        if(BleCommonConstants.bluetoothGatt == null || BleCommonConstants.connectState == 21)
        {
            // Also taken after a disconnect until a later discovery succeeds, because only
            // onServicesDiscovered replaces the 21.
            BleLogger.info("-->>@bleService/enableTXNotification() BuleCommonConstants.mBluetoothGatt == null");
            return -1;
        }

        List<BluetoothGattService> serviceList = BleCommonConstants.bluetoothGatt.getServices();
        // Counts down once per service that does not match, so it reaches 0 exactly when no
        // service matched; for example, 3 services with none matching give 3 - 3 = 0.
        int lengthList =  serviceList.size();

        boolean isFoundCharacteristic = false;
        for(BluetoothGattService service :serviceList)
        {
            BleLogger.info("获取到的服务1：" + service.getUuid().toString());
            // Cleared per service so that a candidate from an earlier service never carries over.
            BleCommonConstants.readCharacteristic = null;
            if(service.getUuid().equals(BleService.primaryServiceUuid))
            {
                BleCommonConstants.gattService = service;

                List<BluetoothGattCharacteristic> runCharacteristic = service.getCharacteristics();
                // countRun is decremented before the checks, so it is 0 on the last
                // characteristic; with 4 characteristics it reads 3, 2, 1, 0.
                int countRun = runCharacteristic.size();
                for(BluetoothGattCharacteristic chars1 :runCharacteristic)
                {
                    countRun --;
                    BleLogger.info(countRun + "   获取到的特征1：" + chars1.getUuid().toString());

                    //通讯状态
                    int properties = chars1.getProperties();
                    BleLogger.info("获取到特征的属性1：" + (properties));
                    // The property mask must equal NOTIFY exactly (16); a characteristic offering
                    // NOTIFY plus READ (16|2 = 18) is not taken. A later notify-only
                    // characteristic overwrites an earlier one, so the last one wins.
                    if(properties == BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                    {
                        //Notify is usable...
                        BleCommonConstants.readCharacteristic = chars1;
                    }
                    // An indicate-only characteristic (mask exactly 32) is taken at once, even
                    // over a notify candidate seen earlier, and ends the search with 0.
                    if(properties == BluetoothGattCharacteristic.PROPERTY_INDICATE)
                    {
                        //indicate is the best choose Chars...
                        BleCommonConstants.readCharacteristic = chars1;
                        // setCharacteristicNotification only makes Android pass incoming values to
                        // gattCallback; the descriptor write is what tells the device to start
                        // indicating. Both steps are needed.
                        BleCommonConstants.bluetoothGatt.setCharacteristicNotification(
                                chars1, true);
                        final BluetoothGattDescriptor descriptor = 	BleCommonConstants.readCharacteristic.getDescriptor(clientConfigUuid);
                        descriptor.setValue(
                                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        BleCommonConstants.bluetoothGatt.writeDescriptor(descriptor);
                        BleLogger.info("Runing :: Do enableTXNotification() indicate end of success!");
                        return 0;
                    }
                    else if(countRun == 0)
                    {
                        // On the last characteristic, with no indicate-only one found, the stored
                        // notify candidate is enabled the same way but with the notification
                        // value.
                        if(BleCommonConstants.readCharacteristic != null)
                        {
                            BleCommonConstants.bluetoothGatt.setCharacteristicNotification(
                                    BleCommonConstants.readCharacteristic, true);
                            final BluetoothGattDescriptor descriptor = BleCommonConstants.readCharacteristic.getDescriptor(clientConfigUuid);
                            descriptor.setValue(
                                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            BleCommonConstants.bluetoothGatt.writeDescriptor(descriptor);
                            BleLogger.info("Runing :: Do enableTXNotification() notify end of success!");
                            return 0;
                        }
                    }
                }
                // After the loop, readCharacteristic is null whenever no return happened. A
                // service with the primary UUID but no usable characteristic therefore ends with
                // -3, and the secondary service is never tried.
                if(BleCommonConstants.readCharacteristic == null)
                {
                    BleLogger.info("Runing :: Do enableTXNotification() end of fail!");
                    return -3;
                }
                else
                {
                    isFoundCharacteristic = true;
                }



            }
            else
            {
                lengthList --;
            }
        }


        // The secondary search runs only when no service had the primary UUID; the same selection
        // rules apply.
        if(BleCommonConstants.gattService == null && lengthList == 0 && !isFoundCharacteristic)
        {
            // Reset so that the second pass counts non-matching services from scratch.
            lengthList =  serviceList.size();
            for(BluetoothGattService service :serviceList)
            {
                BleLogger.info("获取到的服务2：" + service.getUuid().toString());
                BleCommonConstants.readCharacteristic = null;
                if(service.getUuid().equals(BleService.secondaryServiceUuid))
                {
                    BleCommonConstants.gattService = service;

                    List<BluetoothGattCharacteristic> runCharacteristic = service.getCharacteristics();
                    int countRun = runCharacteristic.size();
                    for(BluetoothGattCharacteristic chars1 :runCharacteristic)
                    {
                        countRun --;
                        BleLogger.info(countRun + "   获取到的特征2：" + chars1.getUuid().toString());

                        //通讯状态
                        int properties = chars1.getProperties();
                        BleLogger.info("获取到特征的属性2：" + properties);
                        if(properties == BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                        {
                            //Notify is usable...
                            BleCommonConstants.readCharacteristic = chars1;
                        }
                        if(properties == BluetoothGattCharacteristic.PROPERTY_INDICATE)
                        {
                            //indicate is the best choose Chars...
                            BleCommonConstants.readCharacteristic = chars1;
                            BleCommonConstants.bluetoothGatt.setCharacteristicNotification(
                                    chars1, true);
                            final BluetoothGattDescriptor descriptor = chars1.getDescriptor(clientConfigUuid);
                            descriptor.setValue(
                                    BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                            BleCommonConstants.bluetoothGatt.writeDescriptor(descriptor);
                            BleLogger.info("Runing :: Do enableTXNotification() indicate end of success!");
                            return 0;
                        }
                        else if(countRun == 0)
                        {
                            if(BleCommonConstants.readCharacteristic != null)
                            {
                                BleCommonConstants.bluetoothGatt.setCharacteristicNotification(
                                        BleCommonConstants.readCharacteristic, true);
                                final BluetoothGattDescriptor descriptor = BleCommonConstants.readCharacteristic.getDescriptor(clientConfigUuid);
                                descriptor.setValue(
                                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                BleCommonConstants.bluetoothGatt.writeDescriptor(descriptor);

                                BleLogger.info("Runing :: Do enableTXNotification() notify end of success!");
                                return 0;
                            }
                        }
                    }
                    // A service with the secondary UUID but no notify-only or indicate-only
                    // characteristic gives -3.
                    if(BleCommonConstants.readCharacteristic == null)
                    {
                        BleLogger.info("Runing :: Do enableTXNotification() end of fail!");
                        return -3;
                    }

                }
                else
                {
                    lengthList --;
                }
            }
        }


        // A count of 0 after the last pass means neither UUID was present, which is also the case
        // for an empty service list; any other count gives -2.
        if(lengthList == 0)
        {
            BleLogger.error("不能发现指定服务： " +BleService.secondaryServiceUuid.toString() + " 或 " + BleService.primaryServiceUuid.toString());
            BleLogger.info("Runing :: Do enableTXNotification() end of undiscovered the service-uuid!");

            return -1;
        }
        else
        {

            BleLogger.info("Runing :: Do enableTXNotification() end of fail!");
            return -2;
        }
    }

    /**
     * 释放资源
     *
     */
    public void disconnect()
    {
        // Everything runs inside one try, so an exception from close() skips every reset after it
        // and is only printed.
        try{
            // close() releases the GATT client. The adapter is also dropped, and scanBleDevice
            // and connect fetch the default one again.
            if (BleCommonConstants.bluetoothGatt != null) {
                BleCommonConstants.bluetoothGatt.close();
                BleCommonConstants.bluetoothGatt = null;
            }

            // isConnected, readCharacteristic and connectState are not touched here; the
            // disconnect path in gattCallback sets the flags before calling this method.
            BleCommonConstants.bluetoothDevice = null;
            BleCommonConstants.bluetoothManager = null;
            BleCommonConstants.gattService = null;
            BleCommonConstants.writeCharacteristic = null;
            BleCommonConstants.bluetoothAdapter = null;

            BleCommonConstants.callback = null;
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Returning null means clients cannot bind to this service; it has to be started instead.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Releases the GATT link and clears the shared state before the base class tears the service
     * down.
     */
    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    /**
     * Receives every GATT event for the link opened in connect. Only connection changes, service
     * discovery and incoming notifications change state; read and write results are just logged.
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback()
    {
        @Override
        // Characteristic notification
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {


            BleLogger.info("-->Running :: Do @BleConnectService/1.3.4 onCharacteristicChanged ok");


            // Passes the notified characteristic straight to the static decoder, which reads its
            // value.
            onDataReceived(BleService.this, characteristic);
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {

            BleLogger.info("-->Running :: Do @BleConnectService/1.3.3 onCharacteristicRead ok");


        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {

            // Write results are only logged; a failed write is not retried.
            if(status == BluetoothGatt.GATT_SUCCESS)
            {
                BleLogger.info("-->>@bleService.java/mGattCallback 1.3.5 onCharacteristicWrite() " + status);
            }else
            {
                BleLogger.error("-->>@bleService.java/mGattCallback 1.3.5 onCharacteristicWrite ()" + status);
            }

        }

        // Bluetooth connect status change
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {

            //newState == Connected
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                BleCommonConstants.isConnected = true;

                // Discovery is started on the stored bluetoothGatt rather than on the gatt
                // argument, and its outcome arrives in onServicesDiscovered.
                BleLogger.info("-->@BleConnectService/onConnectionStateChange() 1.3.1  BluetoothGattCallback::STATE_CONNECTED");

                //discover BLE
                BleCommonConstants.bluetoothGatt.discoverServices();
            }
            //disconnect
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                // Stored first so that disconnect closes and nulls this very GATT object, the one
                // reporting the disconnection.
                BleCommonConstants.bluetoothGatt = gatt;
                // Clearing isConnected lets the next matching scan result connect again; isReady
                // is cleared only here in this class.
                BleCommonConstants.isConnected = false;
                BleCommonConstants.isReady = false;

                BleLogger.error("-->@BleConnectService/onConnectionStateChange() 1.3.1 BluetoothGattCallback::STATE_DISCONNECTED");

                // 21 makes enableTXNotification return -1 until services are discovered again.
                BleCommonConstants.connectState = 21;
                // Called after the flags are set, so they are updated even if disconnect's try
                // stops early.
                disconnect();
            }
        }

        // New services discovered
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only success changes connectState, setting it to 20. A failed discovery leaves the
            // previous value, for example 21 from an earlier disconnect, which keeps
            // enableTXNotification returning -1.
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                BleCommonConstants.connectState = 20;

                BleLogger.info("-->@BleConnectService/onServicesDiscovered 1.3.2  status = BluetoothGatt.GATT_SUCCESS");
            }
            else
            {

                BleLogger.error("-->@BleConnectService/onServicesDiscovered 1.3.2  status != BluetoothGatt.GATT_SUCCESS");
            }

        }

    };

    /**
     * True when row is a valid row of packageBuffer and [from, to) lies inside it; an empty range
     * (from == to) passes. With a 20-byte row, (13, 20) passes and (13, 21) fails. Every write
     * into packageBuffer below is checked with it first.
     */
    private static boolean fitsPackageBuffer(int row, int from, int to)
    {
        return row >= 0 && row < BleDataConstants.packageBuffer.length
                && from >= 0 && from <= to && to <= BleDataConstants.packageBuffer[row].length;
    }

    /**
     * Checked before reassembly. For each of the receivedPackageCount rows, the length byte at
     * lengthIndex must exist, its len data bytes from dataOffset must fit in the row, and the
     * destination must fit in rxBuffer. start is computed as the copy loops do, previous row's
     * length times i: with lengths 16 and 10, row 1 starts at 16 and needs an rxBuffer length of
     * at least 26.
     */
    private static boolean fitsDataBuffer(int lengthIndex, int dataOffset)
    {
        int count = BleDataConstants.receivedPackageCount;
        // More counted packages than rows cannot be copied at all.
        if(count > BleDataConstants.packageBuffer.length)
        {
            return false;
        }
        for(int i = 0; i < count; i++)
        {
            if(!fitsPackageBuffer(i, 0, lengthIndex + 1))
            {
                return false;
            }
            int len = BleDataConstants.packageBuffer[i][lengthIndex] & 0xff;
            int start = (i == 0) ? 0 : (BleDataConstants.packageBuffer[i - 1][lengthIndex] & 0xff) * i;
            if(!fitsPackageBuffer(i, dataOffset, dataOffset + len) || start + len > BleDataConstants.rxBuffer.length)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Abandons the frame in progress. With isFirstPackage true and currentRevLargeIndex 0, the
     * fragments that follow are rejected until a new header arrives. The -1 returned is stored in
     * runValue, so the completion and reassembly steps are skipped.
     */
    private static int discardPackage()
    {
        BleDataConstants.isFirstPackage = true;
        BleDataConstants.currentRevLargeIndex = 0;
        BleLogger.error("Running :: Do readData( ) package does not fit the receive buffer");
        return -1;
    }

    /*此处为设备读数据是接收到首对包和尾对包时对数据的处理*/
    public static void onDataReceived(BleService bleConnectService,
                                       BluetoothGattCharacteristic characteristic)
    {
        // readCharacteristic is set by enableTXNotification. Until that has run, every
        // notification is ignored.
        if(BleCommonConstants.readCharacteristic == null)
        {
            BleLogger.error("Running :: Do broadcastUpdate() BuleCommonConstants.mReadCharacteristic == null");
        }
        else
        {

            // A value is taken only when the notifying characteristic has the UUID of
            // readCharacteristic; for any other characteristic, inputlen stays 0 and the call ends
            // in the length error below.
            byte[] value = null;
            int inputlen = 0;
            if(BleCommonConstants.readCharacteristic.getUuid().
                    equals(characteristic.getUuid()))
            {
                value = characteristic.getValue();
                inputlen = value.length;
                BleLogger.info("接收到的蓝牙数据：" + HexUtil.bytesToHex(value) + "   长度：" + inputlen);
            }
            if(inputlen > 0)
            {
                // runValue ends as -1 when the fragment was rejected or a check failed, as 1 while
                // more large packages are awaited, and as 0 only after a complete message was
                // copied to rxBuffer. Header handling sets 0 provisionally.
                int runValue = 0;
                BleLogger.info("BuleDoDataConstants.isFirstPake: " + (BleDataConstants.isFirstPackage));
                // Mode 0 frames: each large package starts with a fragment holding 0x50, a type
                // byte (high nibble 8 on the first package, 0x00 on later ones), a count or
                // 1-based number, and a data length L. The package is 4 header bytes, L data bytes
                // and one BCC byte, L+5 in all, spread over as many fragments as needed.
                if(DeviceMode.getMode() == 0)
                {
                    if(inputlen >= 4 && (value[0] == 0x50) && ((value[1] & 0xf0) == 0x80) && BleDataConstants.isFirstPackage)//首包
                    {
                        // A first header is accepted only while isFirstPackage is true; once a
                        // frame is under way, the same bytes fall through to the continuation
                        // branch and are appended as data.
                        BleDataConstants.isFirstPackage = false;


                        // totalReceivedLen restarts with each frame; receivedPackageCount is not
                        // reset at this point.
                        BleDataConstants.totalReceivedLen = 0;//清空之前接受的数据
                        // The index counts bytes already held in the current row; the header
                        // fragment is stored from offset 0, so the next fragment goes to offset
                        // inputlen.
                        BleDataConstants.currentRevLargeIndex = inputlen;


                        // value[2] is the number of large packages in the frame; for example, 0x03
                        // means rows 0 to 2 will be filled.
                        BleDataConstants.largePackageCount = value[2];//How much the large package will send
                        // Masked to 0..255, so a length byte of 0xC8 gives 200, not -56.
                        BleDataConstants.currentRevLargeLen = (value[3]  & 0x000000ff);//首包数据长度


                        BleDataConstants.currentLargeNumber = 0;//current received large package index
                        // The whole first fragment, header included, goes to row 0, and both the
                        // checksum and reassembly rely on the header sitting at offsets 0 to 3.
                        if(fitsPackageBuffer(BleDataConstants.currentLargeNumber, 0, inputlen))
                        {
                            for(int i = 0; i < inputlen; i++)
                            {
                                BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][i] = value[i];
                            }
                            BleLogger.info("接收到首包帧头数据，共："+BleDataConstants.largePackageCount +" 大包，头包数据长："+ BleDataConstants.currentRevLargeLen);
                            runValue = 0;
                        }
                        else
                        {
                            runValue = discardPackage();
                        }
                    }
                    else if(inputlen >= 4 && (value[0] == 0x50) && (value[1] == 0x00) && (BleDataConstants.currentRevLargeIndex == (BleDataConstants.currentRevLargeLen+5)))
                    {
                        // A later package's header is taken only when the previous package ended
                        // exactly at L+5 bytes; otherwise the fragment is treated as continuation
                        // data.
                        BleDataConstants.currentRevLargeIndex = inputlen;
                        // value[2] is the 1-based package number, so 2 selects row 1. A number of
                        // 0 gives row -1, which fitsPackageBuffer rejects, discarding the frame.
                        BleDataConstants.currentLargeNumber = value[2] - 1;//current received large package index
                        BleDataConstants.currentRevLargeLen = (value[3]  & 0x000000ff);//尾包数据长度

                        if(fitsPackageBuffer(BleDataConstants.currentLargeNumber, 0, inputlen))
                        {
                            for(int i = 0; i < inputlen; i++)
                            {
                                BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][i] = value[i];
                            }
                            BleLogger.info("当前接受第："+(BleDataConstants.currentLargeNumber+1)+" 大包，当前包数据长："+BleDataConstants.currentRevLargeLen);
                            runValue = 0;
                        }
                        else
                        {
                            runValue = discardPackage();
                        }
                    }
                    else
                    {

                        // A plain fragment is appended to the current row after the bytes already
                        // held. With index 0 no header has been seen, so the fragment is dropped
                        // and the receiver waits for a first header.
                        if(BleDataConstants.currentRevLargeIndex > 0) //非首包
                        {
                            if(fitsPackageBuffer(BleDataConstants.currentLargeNumber, BleDataConstants.currentRevLargeIndex, BleDataConstants.currentRevLargeIndex + inputlen))
                            {
                                for(int i = 0; i < inputlen; i++)
                                {
                                    BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][ BleDataConstants.currentRevLargeIndex + i] = value[i];
                                }
                                BleDataConstants.currentRevLargeIndex += inputlen;
                            }
                            else
                            {
                                runValue = discardPackage();
                            }
                        }
                        else
                        {
                            runValue = -1;
                            BleDataConstants.isFirstPackage = true;
                            BleLogger.error("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                        }
                    }

                    if(runValue != -1)
                    {
                        // A package is complete once L+5 bytes are held; only then are the
                        // counters advanced and the BCC checked.
                        if(BleDataConstants.currentRevLargeIndex >= (BleDataConstants.currentRevLargeLen+5))
                        {
                            BleDataConstants.totalReceivedLen += (BleDataConstants.currentRevLargeLen+5);//计算当前接受总长度
                            BleDataConstants.receivedPackageCount++;//接受对包+1

                            BleLogger.info("BuleDoDataConstants.BleCurrentRevLargeLen="+ BleDataConstants.currentRevLargeLen);
                            int BccValue = 0;
                            // The BCC is the XOR of header and data, bytes 0 to L+3, compared with
                            // the last byte received, which is position L+4 when the package ends
                            // exactly there. Example: 50 80 01 02 AA BB is XORed byte by byte, and
                            // the result is expected as the seventh byte, 7 = L+5.
                            for(int i = 0; i < BleDataConstants.currentRevLargeLen+4; i++)
                            {
                                BccValue ^= BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][i];
                            }
                            if( (BccValue&0xff) != (BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][BleDataConstants.currentRevLargeIndex - 1]&0xff))
                            {
                                // A BCC mismatch sets -1 so reassembly is skipped; unlike
                                // discardPackage it resets no state, and receivedPackageCount has
                                // already been incremented.
                                runValue = -1;
                                BleLogger.error("BCC校验错误： "+ BccValue + " " + BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][BleDataConstants.currentRevLargeIndex - 1]);
                            }
                            else
                            {
                                BleLogger.info("Bcc校验Ok ："+BccValue+" 当接受总长度： " + BleDataConstants.totalReceivedLen);
                            }
                        }

                        if(runValue != -1)
                        {
                            // Once the last expected package is in, the layout is checked first:
                            // length at offset 3, data from offset 4. A layout that would overrun
                            // a row or rxBuffer drops the whole frame.
                            if(BleDataConstants.receivedPackageCount == BleDataConstants.largePackageCount && BleDataConstants.largePackageCount != 0
                                    && !fitsDataBuffer(3, 4))
                            {
                                runValue = discardPackage();
                            }
                            else if(BleDataConstants.receivedPackageCount == BleDataConstants.largePackageCount && BleDataConstants.largePackageCount != 0)
                            {
                                // Lets the next first header start a new frame.
                                BleDataConstants.isFirstPackage = true;

                                for(int i = 0; i < BleDataConstants.receivedPackageCount; i++)
                                {
                                    // Row i contributes packageBuffer[i][3] bytes from offset 4,
                                    // written at i times the previous row's length. With lengths
                                    // 16, 16 and 5, the data lands at 0, 16 and 32, which stays
                                    // contiguous as long as every package but the last has the
                                    // same length.
                                    for(int j = 0; j < (BleDataConstants.packageBuffer[i][3]  & 0x000000ff); j++)
                                    {
                                        if(i == 0)
                                        {
                                            BleDataConstants.rxBuffer[j] = BleDataConstants.packageBuffer[i][j + 4];
                                        }
                                        else
                                        {
                                            BleDataConstants.rxBuffer[j + (BleDataConstants.packageBuffer[i-1][3] & 0x000000ff)*i] = BleDataConstants.packageBuffer[i][j + 4];
                                        }
                                    }
                                }

                                BleLogger.info("共接受数据："+ BleDataConstants.receivedPackageCount +"包，长度："+BleDataConstants.totalReceivedLen);
                                runValue = 0; //-->没error

                            }
                            else
                            {
                                // 1 means a fragment was stored or a package finished but more
                                // packages are expected; responseReady is left as it was.
                                runValue = 1;
                            }
                        }
                    }

                }
                else if(DeviceMode.getMode() != 3)
                {

                    // Modes other than 0 and 3: frames start with 0xFE 0x01, carry a big-endian
                    // frame length N in bytes 2 and 3, and have a 0x33 marker at byte 12 or 13.
                    // Rows keep the frame from byte 13 onward, so frame offset k is stored at k -
                    // 13, while currentRevLargeIndex counts full frame bytes.
                    BleLogger.info("BuleDoDataConstants.isFirstPake:" + (BleDataConstants.isFirstPackage));
                    // Fragments of 13 bytes or fewer can only be continuation data.
                    if(inputlen > 13)
                    {
                        if(inputlen >= 20 && ((value[0] & 0xff) == 0xfe) && (value[1] == 0x01) && (((value[12] & 0xff) == 0x33) || ((value[13] & 0xff) == 0x33)) && (BleDataConstants.isFirstPackage))//首包
                        {
                            // A first header needs isFirstPackage to be true; otherwise a matching
                            // fragment either starts the next package, when the previous one is
                            // complete, or is appended as data.
                            BleDataConstants.isFirstPackage = false;

                            BleDataConstants.totalReceivedLen = 0;//清空之前接受的数据
                            BleDataConstants.currentRevLargeIndex = inputlen;


                            BleDataConstants.currentLargeNumber = 0;//current received large package index
                            // N is big-endian, so bytes 0x01 0x2C give 256 + 44 = 300. Completion
                            // is index ≥ N, with no extra header or BCC bytes added as in mode 0.
                            BleDataConstants.currentRevLargeLen = (value[2]  & 0x000000ff) << 8;
                            BleDataConstants.currentRevLargeLen += (value[3]  & 0x000000ff);


                            if(DeviceMode.getMode() != 2)
                            {
                                // Only the low nibble counts, plus one: 0x02 means 3 packages.
                                // Mode 2 reads it from byte 13 instead of byte 14.
                                BleDataConstants.largePackageCount = ((value[14] & 0x0f)  & 0x000000ff) + 1;
                            }
                            else
                            {
                                BleDataConstants.largePackageCount = (value[13] & 0x0f) + 1;
                            }

                            // Only frame bytes 13 to 19 are kept from the header fragment, at row
                            // offsets 0 to 6; the next fragment goes to row offset inputlen - 13,
                            // which is 7 for a 20-byte fragment.
                            if(fitsPackageBuffer(BleDataConstants.currentLargeNumber, 0, 7))
                            {
                                for(int i = 0; i < 7; i++)
                                {
                                    BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][i] = value[i + 13];
                                }


                                BleLogger.info("收到首包的头包数据，共 ： "+BleDataConstants.largePackageCount+" 包，当前包长 ："+ BleDataConstants.currentRevLargeLen);
                                runValue = 0;
                            }
                            else
                            {
                                runValue = discardPackage();
                            }

                        }
                        else if(inputlen >= 20 && ((value[0] & 0xff) == 0xfe) && (value[1] == 0x01) && (((value[12] & 0xff) == 0x33) || ((value[13] & 0xff) == 0x33))
                                && (BleDataConstants.currentRevLargeIndex == BleDataConstants.currentRevLargeLen))//非首包
                        {
                            // A new package header is accepted only when the previous package
                            // ended exactly at N bytes.
                            BleDataConstants.currentRevLargeIndex = inputlen;

                            if(DeviceMode.getMode() != 2)
                            {
                                // The package byte counts down: with 3 packages, 1 selects row 3 -
                                // 1 - 1 = 1 and 0 selects row 2. A value that gives no valid row
                                // makes fitsPackageBuffer discard the frame.
                                BleDataConstants.currentLargeNumber = BleDataConstants.largePackageCount- value[14] - 1;
                            }
                            else
                            {
                                BleDataConstants.currentLargeNumber = BleDataConstants.largePackageCount - value[13] -1;
                            }
                            BleDataConstants.currentRevLargeLen = (value[2]  & 0x000000ff) << 8;
                            BleDataConstants.currentRevLargeLen += (value[3]  & 0x000000ff);

                            if(fitsPackageBuffer(BleDataConstants.currentLargeNumber, 0, 7))
                            {
                                for(int i = 0; i < 7; i++)
                                {
                                    BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][i] = value[i + 13];
                                }


                                BleLogger.info("收到非首包的头包数据，第 ： "+BleDataConstants.largePackageCount+" 包，当前包长 ："+ BleDataConstants.currentRevLargeLen);
                                runValue = 0;
                            }
                            else
                            {
                                runValue = discardPackage();
                            }

                        }
                        else
                        {

                            // Appended at row offset currentRevLargeIndex - 13, matching the
                            // header's layout; with index 0 the fragment is dropped.
                            if(BleDataConstants.currentRevLargeIndex != 0) //非首包
                            {
                                // Only logs; a 10-byte fragment is stored like any other.
                                if(inputlen == 10)
                                {
                                    BleLogger.error("befor  BuleDoDataConstants.BleCurrentRevLargeindex: " + BleDataConstants.currentRevLargeIndex +"  inputlen:"+inputlen);
                                }
                                if(fitsPackageBuffer(BleDataConstants.currentLargeNumber, BleDataConstants.currentRevLargeIndex - 13, BleDataConstants.currentRevLargeIndex - 13 + inputlen))
                                {
                                    for(int i = 0; i < inputlen; i++)
                                    {
                                        BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][ BleDataConstants.currentRevLargeIndex -13+ i] = value[i];
                                    }
                                    BleDataConstants.currentRevLargeIndex += inputlen;
                                }
                                else
                                {
                                    runValue = discardPackage();
                                }
                            }
                            else
                            {
                                runValue = -1;
                                BleDataConstants.isFirstPackage = true;
                                BleLogger.error("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                            }
                        }

                    }
                    else
                    {
                        // Short fragments follow the same append rule as the longer ones above.
                        if(BleDataConstants.currentRevLargeIndex != 0) //非首包
                        {
                            if(fitsPackageBuffer(BleDataConstants.currentLargeNumber, BleDataConstants.currentRevLargeIndex - 13, BleDataConstants.currentRevLargeIndex - 13 + inputlen))
                            {
                                for(int i = 0; i < inputlen; i++)
                                {
                                    BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][BleDataConstants.currentRevLargeIndex -13+ i] = value[i];
                                }
                                BleDataConstants.currentRevLargeIndex += inputlen;
                            }
                            else
                            {
                                runValue = discardPackage();
                            }
                        }
                        else
                        {
                            runValue = -1;
                            BleDataConstants.isFirstPackage = true;
                            BleLogger.error("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                        }
                    }


                    if(runValue != -1)
                    {
                        BleLogger.info("BuleDoDataConstants.BleCurrentRevLargeindex: " + BleDataConstants.currentRevLargeIndex +"  inputlen:"+inputlen);
                        // The package is complete once N frame bytes have been counted;
                        // totalReceivedLen then grows by N.
                        if(BleDataConstants.currentRevLargeIndex >= BleDataConstants.currentRevLargeLen)
                        {
                            BleDataConstants.totalReceivedLen += BleDataConstants.currentRevLargeLen;
                            BleDataConstants.receivedPackageCount++;

                            int BccLen = 0;
                            if(DeviceMode.getMode() != 2)
                            {
                                // The BCC covers the header kept in the row plus its data. With
                                // the length byte at row offset 2 (frame byte 15) it spans length
                                // + 3 bytes; in mode 2 the length byte is at offset 1 and it spans
                                // length + 2.
                                BccLen = (BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][2] & 0xff)+3;
                            }
                            else
                            {
                                BccLen = (BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][1] & 0xff)+2;
                            }

                            // The BCC may sit at frame byte N-3 or N-4 when index equals N, which
                            // are row offsets index-16 and index-17; with index 30 that means row
                            // offsets 14 and 13. The package is rejected only when both differ.
                            int BccValue = 0;
                            // Both the XOR span and the two candidate BCC positions must lie
                            // inside the row; otherwise the frame is discarded instead of read
                            // beyond the row.
                            boolean bccInRange = fitsPackageBuffer(BleDataConstants.currentLargeNumber, 0, BccLen)
                                    && fitsPackageBuffer(BleDataConstants.currentLargeNumber, BleDataConstants.currentRevLargeIndex - 17, BleDataConstants.currentRevLargeIndex - 15);
                            for(int i = 0; bccInRange && i < BccLen; i++)
                            {
                                BccValue ^= BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][i];
                            }
                            if(!bccInRange)
                            {
                                runValue = discardPackage();
                            }
                            else if((BccValue != BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][BleDataConstants.currentRevLargeIndex -13 - 3])&&
                                    ((BccValue != BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][BleDataConstants.currentRevLargeIndex -13 - 4])))
                            {
                                runValue = -1;
                                BleLogger.error("BCC校验错误： "+ BccValue + " " + BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][BleDataConstants.currentRevLargeIndex -13 - 3] +" 或 " + BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][BleDataConstants.currentRevLargeIndex -13 - 4]);
                            }
                            else
                            {
                                BleLogger.info("Bcc校验Ok ："+BccValue+" 当接受总长度： " + BleDataConstants.totalReceivedLen);
                            }
                        }

                        if(runValue != -1)
                        {
                            // Same layout check as mode 0, with the length byte at row offset 2
                            // and data from offset 3, or at 1 and 2 in mode 2.
                            if(BleDataConstants.receivedPackageCount == BleDataConstants.largePackageCount && BleDataConstants.largePackageCount != 0
                                    && !(DeviceMode.getMode() != 2 ? fitsDataBuffer(2, 3) : fitsDataBuffer(1, 2)))
                            {
                                runValue = discardPackage();
                            }
                            else if(BleDataConstants.receivedPackageCount == BleDataConstants.largePackageCount && BleDataConstants.largePackageCount != 0)
                            {
                                BleDataConstants.isFirstPackage = true;
                                int indexlen = 0;
                                for(int i = 0; i < BleDataConstants.receivedPackageCount; i++)
                                {
                                    if(DeviceMode.getMode() != 2)
                                    {
                                        indexlen = 3;
                                    }
                                    else
                                    {
                                        indexlen = 2;
                                    }
                                    // Row i contributes its length byte's count of bytes from
                                    // offset indexlen, written at i times the previous row's
                                    // length, as in mode 0.
                                    for(int j = 0; j < (BleDataConstants.packageBuffer[i][indexlen-1]  & 0x000000ff); j++)
                                    {
                                        if(i == 0){

                                            BleDataConstants.rxBuffer[j] = BleDataConstants.packageBuffer[i][j + indexlen];
                                        }
                                        else
                                        {

                                            BleDataConstants.rxBuffer[j + (BleDataConstants.packageBuffer[i-1][indexlen-1] & 0x000000ff)*i] = BleDataConstants.packageBuffer[i][j + indexlen];
                                        }
                                    }
                                }

                                BleLogger.info("共接受数据："+BleDataConstants.receivedPackageCount +"包，长度："+BleDataConstants.totalReceivedLen);
                                runValue = 0; //-->没error
                            }
                            else
                            {
                                runValue = 1;
                            }
                        }
                    }
                }
                else
                {
                    if( inputlen > 14 && (value[0] & 0xff) == 0xfe  && value[1] == 0x01)//首包
                    {

                        // Mode 3: any fragment longer than 14 bytes that starts with 0xFE 0x01
                        // restarts the frame, regardless of isFirstPackage.
                        BleDataConstants.totalReceivedLen = 0;//清空之前接受的数据
                        BleDataConstants.currentRevLargeIndex = inputlen;


                        BleDataConstants.currentLargeNumber = 0;//current received large package index

                        // N again comes from big-endian bytes 2 and 3, and the frame is done once
                        // the index reaches N.
                        BleDataConstants.currentRevLargeLen = (value[2]  & 0x000000ff) << 8;
                        BleDataConstants.currentRevLargeLen += (value[3]  & 0x000000ff);


                        if(DeviceMode.getMode() != 2)
                        {
                            BleDataConstants.largePackageCount = ((value[14] & 0x0f)  & 0x000000ff) + 1;
                        }
                        else
                        {
                            BleDataConstants.largePackageCount = (value[13] & 0x0f) + 1;
                        }

                        // Unlike the other modes, the whole fragment is stored in row 0 unshifted,
                        // so row offsets equal frame offsets.
                        if(fitsPackageBuffer(BleDataConstants.currentLargeNumber, 0, inputlen))
                        {
                            for(int i = 0; i < inputlen; i++)
                            {
                                BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][i] = value[i];
                            }
                        }
                        else
                        {
                            runValue = discardPackage();
                        }


                        BleLogger.info("收到首包的头包数据，共 ： "+BleDataConstants.largePackageCount+" 包，当前包长 ："+ BleDataConstants.currentRevLargeLen);
                    }
                    else if( inputlen >= 20 && (value[0] & 0xff) == 0xfe  && value[1] == 0x01
                            && (BleDataConstants.currentRevLargeIndex == BleDataConstants.currentRevLargeLen) )//非首包
                    {
                        BleDataConstants.currentRevLargeIndex = inputlen;

                        if(DeviceMode.getMode() != 2)
                        {
                            BleDataConstants.currentLargeNumber = BleDataConstants.largePackageCount- value[14] - 1;
                        }
                        else
                        {
                            BleDataConstants.currentLargeNumber = BleDataConstants.largePackageCount - value[13] -1;
                        }
                        BleDataConstants.currentRevLargeLen = (value[2]  & 0x000000ff) << 8;
                        BleDataConstants.currentRevLargeLen += (value[3]  & 0x000000ff);

                        if(fitsPackageBuffer(BleDataConstants.currentLargeNumber, 0, inputlen))
                        {
                            for(int i = 0; i < inputlen; i++)
                            {
                                BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][i] = value[i];
                            }
                        }
                        else
                        {
                            runValue = discardPackage();
                        }


                        BleLogger.info("收到非首包的头包数据，第 ： "+BleDataConstants.largePackageCount+" 包，当前包长 ："+ BleDataConstants.currentRevLargeLen);
                    }
                    else
                    {

                        // Continuation data goes directly at currentRevLargeIndex, with no 13-byte
                        // shift.
                        if(BleDataConstants.currentRevLargeIndex != 0) //非首包
                        {
                            if(fitsPackageBuffer(BleDataConstants.currentLargeNumber, BleDataConstants.currentRevLargeIndex, BleDataConstants.currentRevLargeIndex + inputlen))
                            {
                                for(int i = 0; i < inputlen; i++)
                                {
                                    BleDataConstants.packageBuffer[BleDataConstants.currentLargeNumber][ BleDataConstants.currentRevLargeIndex + i] = value[i];
                                }
                                BleDataConstants.currentRevLargeIndex += inputlen;
                            }
                            else
                            {
                                runValue = discardPackage();
                            }
                        }
                        else
                        {
                            runValue = -1;
                            BleDataConstants.isFirstPackage = true;
                            BleLogger.error("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                        }
                    }


                    if(runValue != -1)
                    {
                        BleLogger.info("BuleDoDataConstants.BleCurrentRevLargeindex: " + BleDataConstants.currentRevLargeIndex +"  inputlen:"+inputlen);
                        // Once N bytes are counted and they all fit in row 0, the first
                        // currentRevLargeIndex bytes of row 0 are sent out. No BCC check or
                        // multi-package reassembly happens in this mode.
                        if(BleDataConstants.currentRevLargeIndex >= BleDataConstants.currentRevLargeLen
                                && fitsPackageBuffer(0, 0, BleDataConstants.currentRevLargeIndex))
                        {
                            // A fresh array is filled so the broadcast holds its own copy,
                            // unaffected by later writes to packageBuffer.
                            byte[] dataout = new byte[BleDataConstants.currentRevLargeIndex];
                            byte[] tmpdata = BleDataConstants.packageBuffer[0];
                            System.arraycopy(tmpdata, 0, dataout, 0, BleDataConstants.currentRevLargeIndex );
                            // The action string and the data extra name form the contract with any
                            // receiver of this broadcast.
                            Intent intent = new Intent("com.wjble.REVDATA");
                            intent.putExtra("data",dataout);
                            // context is non-null here only because connect refused to connect
                            // without it.
                            BleCommonConstants.context.sendBroadcast(intent);


                        }
                    }
                    // this mode hands the data over by broadcast only
                    runValue = -1;
                }

                // responseReady is set only here, and only after rxBuffer was filled; this method
                // never sets it back to false.
                if(runValue ==0)
                {
                    BleDataConstants.responseReady = true;
                }

            }
            else
            {
                // Reached for an empty value or for a notification from a characteristic other
                // than readCharacteristic.
                BleLogger.error("Running :: Do readData( ) the value of length < 1");
            }
        }


    }

}
