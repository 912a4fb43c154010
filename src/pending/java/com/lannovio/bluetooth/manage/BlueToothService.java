/*
 * Runs a bound Android service that scans for Bluetooth LE devices, opens a GATT connection, and
 * picks one of two service/characteristic UUID sets from the services the peer offers. It then
 * enables notifications on the read characteristic. A connection counts as ready only after the
 * notification descriptor write succeeds: the GATT handle then goes to BleApi and mConnectionState
 * becomes STATE_CONNECTED. Progress, scan results and incoming notification events go out as local
 * broadcasts. Most card, version and record methods refuse with -4 or null until then, and forward
 * to BleApi, InterfaceApi or a protocol class chosen by BleApi.mAreaFlag. A single ThreadInterrupt
 * polls card, tamper and LED status while bits of mCheckFlag are set; initialize() must run before
 * scanning or connecting.
 */
package com.lannovio.bluetooth.manage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solnorix.phantom.library.proxy.PluginInterceptService;

import etc.obu.data.CardConsumeRecord;
import etc.obu.data.CardInformation;
import etc.obu.data.CardOwner;
import etc.obu.data.CardTransactionRecord;
import etc.obu.data.CreditForLoadResult;
import etc.obu.data.Device;

import java.util.List;
import java.util.UUID;

public class BlueToothService extends PluginInterceptService implements BlueToothManageInterface {

    private final static String TAG = BlueToothService.class.getSimpleName();

    /**
     * Intent actions for broadcasts sent through LocalBroadcastManager, so only receivers
     * registered in the same process get them.
     */
    public final static String ACTION_GATT_CONNECTED = "com.bluetooth.manage.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.bluetooth.manage.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.bluetooth.manage.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.bluetooth.manage.ACTION_DATA_AVAILABLE";
    /**
     * Extra key holding the string payload added by broadcastUpdate(action, data), such as an
     * RSSI, a device address or a "1"/"0" status.
     */
    public final static String EXTRA_DATA = "com.bluetooth.manage.EXTRA_DATA";
    /**
     * Sent by enableRxNotification and writeTxCharacteristic when the selected service or one of
     * its characteristics is missing on the peer.
     */
    public final static String DEVICE_DOES_NOT_SUPPORT_UART = "com.bluetooth.manage.DEVICE_DOES_NOT_SUPPORT_UART";
    public final static String RSSI_DATA = "com.bluetooth.manage.RSSI_DATA";
    public final static String ACTION_START_SCAN = "com.bluetooth.manage.ACTION_START_SCAN";
    public final static String ACTION_STOP_SCAN = "com.bluetooth.manage.ACTION_STOP_SCAN";
    /**
     * The extra carries the address of a scanned device that mScanResults.isJYJLDevice accepts.
     */
    public final static String ACTION_FIND_DEVICE = "com.bluetooth.manage.ACTION_FIND_DEVICE";
    public final static String ACTION_NOT_FIND_DEVICE = "com.bluetooth.manage.ACTION_NOT_FIND_DEVICE";
    /**
     * Card and tamper changes come from two sources: notification statuses from BleApi.ringWrite
     * ("1"/"0") and the polling thread (the raw status as a decimal string).
     */
    public final static String ACTION_CARD_CHANGE = "com.bluetooth.manage.ACTION_CARD_CHANGE";
    public final static String ACTION_TAMPER_CHANGE = "com.bluetooth.manage.ACTION_TAMPER_CHANGE";
    /**
     * Sent once by the polling thread when the LED status reads 0, after which LED polling stops.
     */
    public final static String ACTION_STOP_FLASH = "com.bluetooth.manage.ACTION_STOP_FLASH";

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /**
     * Set to STATE_CONNECTING by connect, to STATE_CONNECTED only in onDescriptorWrite on success,
     * and back to STATE_DISCONNECTED when the link drops; the card methods and the polling thread
     * test it.
     */
    private int mConnectionState = STATE_DISCONNECTED;

    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private String mBluetoothDeviceName;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Standard Client Characteristic Configuration Descriptor, written on the read characteristic
     * to switch notifications or indications on.
     */
    private static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * These three are static and reassigned by setBondDeviceArea, so the FF12 set here is only the
     * starting choice; enableRxNotification and writeTxCharacteristic look up whatever set is
     * current.
     */
    private static UUID SERVICE_UUID = UUID.fromString("0000FF12-0000-1000-8000-00805f9b34fb");
    private static UUID WRITE_UUID = UUID.fromString("0000FF01-0000-1000-8000-00805f9b34fb");
    private static UUID READ_UUID = UUID.fromString("0000FF02-0000-1000-8000-00805f9b34fb");

    /**
     * Created in initialize(); the scan methods dereference it, so they need initialize() to have
     * returned true.
     */
    private BleScanResult mScanResults;
    /**
     * Scan timeout in milliseconds; startDiscovery overwrites it with a value in 2000..50000 or
     * the 10000 default.
     */
    private long mScanPeriod = 10000;
    /**
     * Created with the looper of the thread that constructs the service, so the scan timeout runs
     * on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Lets scanLeDevice ignore repeated start or stop requests and lets the timeout runnable skip
     * a scan already stopped.
     */
    private boolean mScanning = false;
    /**
     * Sleep in milliseconds between polling rounds; the loop reads it every round, so a later
     * checkCard call changes a running loop's pace.
     */
    private int mCheckInterval = 1000;

    /**
     * Latest polling thread started; the stop paths interrupt and join this one.
     */
    private Thread checkThread = null;
    /**
     * Bit 0x01 polls the card, 0x02 the tamper state, 0x04 the LED. It is changed under the
     * service's lock and is volatile because the polling thread reads it; the thread exits once it
     * is zero.
     */
    private volatile int mCheckFlag = 0x00;
    private OnObuActionListener mObuActionListener = null;
    private OnObuFlashLedListener mObuFlashLedListener = null;
    private OnCardCheckListener mCardCheckListener = null;

    // Implements callback methods for GATT events that the app cares about. For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // The status argument is not examined; only the new state decides the branch.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Connected is broadcast before discovery starts, while mConnectionState is still
                // STATE_CONNECTING, so receivers cannot yet issue card commands.
                broadcastUpdate(ACTION_GATT_CONNECTED);

                // Uses the field set in connect(); discovery completes asynchronously in
                // onServicesDiscovered.
                String str = "Attempting to start service discovery:" +
                        mBluetoothGatt.discoverServices();
                MyUtil.writeLog(str);

                // Persists the connected device's name and address through ConfigFile and fills
                // mBluetoothDeviceName.
                setBondDevice();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // BleApi loses its GATT handle first, so no further writes go through a connection
                // that is about to be closed.
                BleApi.setHandle(null);

                // close() also clears mBluetoothDeviceAddress, so setBondDevice does nothing until
                // the next connect().
                close();
                // Resetting the state also makes the polling thread leave its loop on its next
                // round.
                mConnectionState = STATE_DISCONNECTED;

                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        // New services discovered
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On a failed discovery nothing happens, and the connection stays in STATE_CONNECTING.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Must come before enableRxNotification, because it chooses the UUID set that
                // enableRxNotification looks up.
                selectDeviceArea();

                // Its descriptor write completes in onDescriptorWrite, which finishes the
                // connection setup.
                enableRxNotification();
            }
        }

        @Override
        // Result of a characteristic read operation
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic) {
            // Every notification goes through the characteristic overload of broadcastUpdate,
            // which ignores this action and sends card or tamper broadcasts only for the statuses
            // BleApi.ringWrite returns.
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // This success is the point where the link becomes usable: BleApi gets the handle, the
            // state becomes connected, and then the "services discovered" broadcast goes out.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String str = "onDescriptorWrite: success";
                MyUtil.writeLog(str);

                BleApi.setHandle(mBluetoothGatt);
                mConnectionState = STATE_CONNECTED;
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);

            } else {
                String str = "onDescriptorWrite: fail";
                MyUtil.writeLog(str);

                // On failure the link is dropped; cleanup happens in onConnectionStateChange when
                // the disconnected state arrives.
                mBluetoothGatt.disconnect();
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String str = "onDescriptorRead";
                MyUtil.writeLog(str);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // BleApi is told of each completed write so it can go on with its exchange; a failed
            // write is only logged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // value was placed on the remote characteristic successfully
                BleApi.SendDataSuccess();
            } else {
                String str = "onCharacteristicWrite: fail";
                MyUtil.writeLog(str);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            String intentAction;
            // The RSSI from getRssi() is sent as a decimal string under EXTRA_DATA with the
            // RSSI_DATA action.
            String str = Integer.toString(rssi);
            intentAction = RSSI_DATA;
            broadcastUpdate(intentAction, str);
        }
    };

    private final IBinder mBinder = new LocalBinder();

    /**
     * Lets in-process clients that bind to the service call its public methods directly.
     */
    public class LocalBinder extends Binder {
        public BlueToothService getService() {
            return BlueToothService.this;
        }
    }

    /**
     * The area is persisted through ConfigFile, but the UUID choice reads BleApi.mAreaFlag, not
     * the argument. For example, mAreaFlag 3 selects the FEE7/FEC7/FEC8 set, and 0 or 1 selects
     * FF12/FF01/FF02.
     */
    public void setBondDeviceArea(int area) {
        ConfigFile.setBondDeviceArea(area);

        // Areas 2, 3 and 4 use the FEE7 service, all others the FF12 service
        if (BleApi.mAreaFlag == 2 ||
                BleApi.mAreaFlag == 3 ||
                BleApi.mAreaFlag == 4) {
            SERVICE_UUID = UUID.fromString("0000FEE7-0000-1000-8000-00805f9b34fb");
            WRITE_UUID = UUID.fromString("0000FEC7-0000-1000-8000-00805f9b34fb");
            READ_UUID = UUID.fromString("0000FEC8-0000-1000-8000-00805f9b34fb");
        }
        else {
            SERVICE_UUID = UUID.fromString("0000FF12-0000-1000-8000-00805f9b34fb");
            WRITE_UUID = UUID.fromString("0000FF01-0000-1000-8000-00805f9b34fb");
            READ_UUID = UUID.fromString("0000FF02-0000-1000-8000-00805f9b34fb");
        }

        String str = "BleApi.mAreaFlag = " + BleApi.mAreaFlag;
        MyUtil.writeLog(str);
    }

    // Returns a bit mask: 0x01 if the FF12 service was found, 0x02 if the FEE7 service was found
    private int findDeviceArea() {
        List<BluetoothGattService> gattServices = getSupportedGattServices();

        if (gattServices == null)
            return 0;

        boolean jxFlag = false;
        int areaFlag = 0;

        UUID FEE7 = UUID.fromString("0000FEE7-0000-1000-8000-00805f9b34fb");
        UUID FF12 = UUID.fromString("0000FF12-0000-1000-8000-00805f9b34fb");

        for (BluetoothGattService gattService : gattServices) {
            String str = "UUID = " + gattService.getUuid();
            MyUtil.writeLog(str);

            Log.e(TAG, "uuid：" + gattService.getUuid());
            if (gattService.getUuid().equals(FEE7)) {
                jxFlag = true;
                areaFlag |= 0x02;
            } else if (gattService.getUuid().equals(FF12)) {
                areaFlag |= 0x01;
            }
        }

        if (jxFlag) {
            BleApi.mAreaFlag = 2;
        }
        else {
            BleApi.mAreaFlag = 1;
        }

        return areaFlag;
    }


    /**
     * First applies the UUID set for the current mAreaFlag, then rescans the services. A mask of 1
     * or 2 reapplies the set for that area. A mask of 3 calls neither branch, so the UUIDs stay as
     * the first call chose them. A mask of 0 (no GATT) returns after the first call.
     */
    private void selectDeviceArea() {
        String str = "selectDeviceArea:";
        MyUtil.writeLog(str);

        setBondDeviceArea(BleApi.mAreaFlag);

        int areaFlag = findDeviceArea();
        if (areaFlag == 0)
            return;
        if (areaFlag == 1)
            setBondDeviceArea(1);
        if (areaFlag == 2)
            setBondDeviceArea(2);
        Log.e(TAG, "areaFlg：" + areaFlag);
        Log.e(TAG, "mAreaFlag：" + BleApi.mAreaFlag);

        str = "Area = " + BleApi.mAreaFlag;
        MyUtil.writeLog(str);
    }

    /**
     * Writes each discovered service UUID to the MyUtil log; it returns silently when no GATT is
     * open.
     */
    private void listAllServices() {
        List<BluetoothGattService> gattServices = getSupportedGattServices();

        if (gattServices == null)
            return;

        String str = "list all services:";
        MyUtil.writeLog(str);

        for (BluetoothGattService gattService : gattServices) {
            str = "UUID = " + gattService.getUuid();
            MyUtil.writeLog(str);
        }
    }

    /**
     * Broadcast with no extras, used for connection and scan state changes.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        // Only the read characteristic's value is processed; notifications from any other
        // characteristic, including the write one, are dropped here.
        if (READ_UUID.equals(characteristic.getUuid())) {
            final byte[] data = characteristic.getValue();
            Log.e(TAG, MyUtil.binToHex(data, 0, data.length));

            if (data != null && data.length > 0) {
                // BleApi.ringWrite consumes the bytes. Statuses 3 and 4 become ACTION_CARD_CHANGE
                // with "1" and "0", statuses 5 and 6 become ACTION_TAMPER_CHANGE with "1" and "0",
                // and any other status sends nothing.
                int status = BleApi.ringWrite(data);
                if (status == 3) {
                    broadcastUpdate(ACTION_CARD_CHANGE, "1");
                }
                else if (status == 4) {
                    broadcastUpdate(ACTION_CARD_CHANGE, "0");
                }
                else if (status == 5) {
                    broadcastUpdate(ACTION_TAMPER_CHANGE, "1");
                }
                else if (status == 6) {
                    broadcastUpdate(ACTION_TAMPER_CHANGE, "0");
                }
            }
        }
    }

    /**
     * The payload always travels under EXTRA_DATA, whatever the action.
     */
    private void broadcastUpdate(final String action, final String data) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder instance is returned for every bind.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Returns false when the platform has no Bluetooth adapter. In that case the scan methods and
     * connect() refuse, and mScanResults stays unset.
     */
    @Override
    public boolean initialize() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        mScanResults = new BleScanResult();

        return true;
    }

    /**
     * Resolves the stored address back to a device, stores its address and name, and saves both
     * through ConfigFile; getLinkDeviceName then reports that name.
     */
    private void setBondDevice() {
        if (mBluetoothDeviceAddress == null)
            return;

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress);
        if (device == null) {
            return;
        }

        mBluetoothDeviceAddress = device.getAddress();
        mBluetoothDeviceName = device.getName();
        ConfigFile.setBondDevice(mBluetoothDeviceName, mBluetoothDeviceAddress);
    }

    public void setScanDevice(String deviceName) {
        // Passes the name filter to the scan result holder, which decides what isJYJLDevice
        // accepts.
        mScanResults.setScanDevice(deviceName);
    }

    public boolean getScanResult(List<Device> deviceList) {
        // Fills the caller's list from the held scan results; the return value comes straight from
        // BleApi's scan holder.
        return mScanResults.getJYJLDeviceList(deviceList);
    }

    /**
     * A request matching the current state is ignored. Starting clears the old results, schedules
     * stopScanThread after mScanPeriod and broadcasts the start. Stopping cancels that pending
     * timeout before broadcasting the stop.
     */
    private void scanLeDevice(final boolean flag) {
        if (flag == mScanning) {
            return;
        }

        if (flag) {
            mHandler.postDelayed(stopScanThread, mScanPeriod);

            String str = "mBluetoothAdapter.startLeScan";
            MyUtil.writeLog(str);

            mScanResults.clear();
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);

            broadcastUpdate(ACTION_START_SCAN);

        } else {
            String str = "mBluetoothAdapter.stopLeScan";
            MyUtil.writeLog(str);

            mHandler.removeCallbacks(stopScanThread);
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);

            broadcastUpdate(ACTION_STOP_SCAN);

        }
    }

    /**
     * Every advertisement is logged and added with its RSSI. Only devices that isJYJLDevice
     * accepts trigger ACTION_FIND_DEVICE, and this code sends it again on each repeated callback
     * for the same device.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback(){
        @Override
        public void onLeScan(BluetoothDevice leDevice, int rssi, byte[] scanRecord){

            String str = "find device: name = " + leDevice.getName();
            MyUtil.writeLog(str);

            str = "find device: address = " + leDevice.getAddress();
            MyUtil.writeLog(str);

            mScanResults.addDevice(leDevice, rssi);
            if (mScanResults.isJYJLDevice(leDevice)){
                broadcastUpdate(ACTION_FIND_DEVICE, leDevice.getAddress());
            }
        }
    };

    /**
     * Timeout path for a scan started by scanLeDevice(true). The mScanning check makes it a no-op
     * when cancelDiscovery already stopped the scan.
     */
    Runnable stopScanThread = new Runnable(){
        @Override
        public void run() {
            if (!mScanning) {
                return;
            }

            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);

            String str = "stopScanThread: timeout";
            MyUtil.writeLog(str);

            broadcastUpdate(ACTION_STOP_SCAN);
        }
    };

    @Override
    public boolean cancelDiscovery() {
        // Without a successful initialize() there is no adapter to stop.
        if (mBluetoothAdapter == null) {
            return false;
        }

        scanLeDevice(false);

        return true;
    }

    @Override
    public boolean startDiscovery(long period) {
        if (mBluetoothAdapter == null) {
            return false;
        }

        // Periods outside 2000..50000 ms fall back to 10000. For example, 1500 becomes 10000 and
        // 30000 stays 30000. If a scan is already running, the new period is stored but the
        // running scan keeps its timeout.
        if (period < 2000 || period > 50000)
            mScanPeriod = 10000;
        else
            mScanPeriod = period;

        scanLeDevice(true);

        return true;
    }

    @Override
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }

        // The device for the address is obtained from the adapter; a null result makes connect()
        // return false.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }

        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        mConnectionState = STATE_CONNECTING;

        return true;
    }

    @Override
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }

        // BleApi is told to end its session only when the link had reached STATE_CONNECTED; the
        // GATT object itself is closed later by the disconnected callback.
        if (mConnectionState == STATE_CONNECTED) {
            BleApi.ObuDisconnect();
        }

        mBluetoothGatt.disconnect();
    }

    @Override
    public void close() {
        // The address is cleared even when no GATT is open.
        mBluetoothDeviceAddress = null;
        if (mBluetoothGatt == null) {
            return;
        }

        String str = "mBluetoothGatt closed";
        MyUtil.writeLog(str);

        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * Any result would arrive in onCharacteristicRead, which does nothing with it.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }

        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Looks up the service and the write and read characteristics by the current UUIDs, and
     * enables local notification delivery on both. It then writes the read characteristic's CCCD:
     * indications for areas 2, 3 and 4, notifications otherwise. True means the descriptor write
     * was issued; its outcome arrives in onDescriptorWrite.
     */
    public boolean enableRxNotification() {
        BluetoothGattService RxService = mBluetoothGatt.getService(SERVICE_UUID);
        if (RxService == null) {
            showMessage("Rx service not found!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return false;
        }

        BluetoothGattCharacteristic WXCharacteristic = RxService.getCharacteristic(WRITE_UUID);
        if (WXCharacteristic == null) {
            showMessage("Tx charateristic not found!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return false;
        }

        mBluetoothGatt.setCharacteristicNotification(WXCharacteristic, true);

        BluetoothGattCharacteristic RxCharacteristic = RxService.getCharacteristic(READ_UUID);
        if (RxCharacteristic == null) {
            showMessage("Tx charateristic not found!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return false;
        }

        mBluetoothGatt.setCharacteristicNotification(RxCharacteristic, true);
        BluetoothGattDescriptor descriptor = RxCharacteristic.getDescriptor(CCCD);

        if (BleApi.mAreaFlag == 2 ||
                BleApi.mAreaFlag == 3 ||
                BleApi.mAreaFlag == 4)
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        else
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

        mBluetoothGatt.writeDescriptor(descriptor);

        return true;
    }

    /**
     * Puts the bytes on the write characteristic of the current service; completion is reported in
     * onCharacteristicWrite, which notifies BleApi.
     */
    public void writeTxCharacteristic(byte[] value) {
        BluetoothGattService RxService = mBluetoothGatt.getService(SERVICE_UUID);

        showMessage("mBluetoothGatt null" + mBluetoothGatt);
        if (RxService == null) {
            showMessage("Rx service not found!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }

        BluetoothGattCharacteristic RxCharacteristic = RxService.getCharacteristic(WRITE_UUID);
        if (RxCharacteristic == null) {
            showMessage("Rx charateristic not found!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        RxCharacteristic.setValue(value);
        mBluetoothGatt.writeCharacteristic(RxCharacteristic);
    }

    /**
     * Every diagnostic here goes to the error log level under TAG.
     */
    private void showMessage(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Null means no GATT is open; findDeviceArea and listAllServices test for that.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null)
            return null;

        return mBluetoothGatt.getServices();
    }

    /**
     * The value comes back asynchronously as an RSSI_DATA broadcast.
     */
    public void getRssi() {
        mBluetoothGatt.readRemoteRssi();
    }

    /**
     * Dispatches on BleApi.mAreaFlag. Area 0 uses TyProtocol, which must complete a handshake
     * before the version is read; a failed handshake returns null. Areas 1 and 3 use GzProtocol
     * and area 2 GdProtocol. Any other value, such as 4, falls through to JxProtocol.
     */
    @Override
    public String shakeHands() {
        if (mConnectionState != STATE_CONNECTED) {
            return null;
        }

        String version;

        if (BleApi.mAreaFlag == 0) {
            if (!TyProtocol.doShakeHands((byte) 0x00)) {
                return null;
            }
            version = TyProtocol.doReadVersion();
        }
        else if (BleApi.mAreaFlag == 1 ||
                BleApi.mAreaFlag == 3) {
            version = GzProtocol.readVersion();
        }
        else if (BleApi.mAreaFlag == 2) {
            version = GdProtocol.readVersion();
        }
        else {
            version = JxProtocol.readVersion();
        }

        String str = "获取版本：" + version;
        MyUtil.writeLog1(str);

        return version;
    }

    @Override
    public String getVersion() {
        if (mConnectionState != STATE_CONNECTED) {
            return null;
        }

        // Unlike shakeHands, this reads the version through BleApi whatever the area.
        String version = BleApi.readVersion();

        String str = "获取版本：" + version;
        MyUtil.writeLog1(str);

        return version;
    }

    @Override
    public void setParameter(int [] args) {
        // No connection check; the values go straight to BleApi.
        BleApi.setParameter(args);
    }

    /**
     * Returns -4 when not connected, otherwise the response length from the protocol selected by
     * BleApi.mAreaFlag, using the same mapping as shakeHands. Only TyProtocol (area 0) receives
     * isFactory and password.
     */
    @Override
    public int transCommand(boolean isFactory, byte password, byte[] reqCmd, int cmdLen, byte[] Rsp) {
        if (mConnectionState != STATE_CONNECTED) {
            return -4;
        }

        int rspLen = 0;

        if (BleApi.mAreaFlag == 0) {
            rspLen = TyProtocol.doCommand(isFactory, password, reqCmd, cmdLen, Rsp);
        }
        else if (BleApi.mAreaFlag == 1 ||
                BleApi.mAreaFlag == 3) {
            rspLen = GzProtocol.doCommand(reqCmd, cmdLen, Rsp);
        }
        else if (BleApi.mAreaFlag == 2) {
            rspLen = GdProtocol.doCommand(reqCmd, cmdLen, Rsp);
        }
        else {
            rspLen = JxProtocol.doCommand(reqCmd, cmdLen, Rsp);
        }

        return rspLen;
    }

    @Override
    public int ReadCardInfo(CpuCardInfo cpuCardInfo) {
        // Same -4 connection guard as the other card operations, then straight delegation.
        if (mConnectionState != STATE_CONNECTED) {
            return -4;
        }

        return BleApi.ReadCpuCard(cpuCardInfo);
    }

    @Override
    public int getCardInformation(CardInformation information) {
        if (mConnectionState != STATE_CONNECTED) {
            return -4;
        }

        // Delegates to InterfaceApi rather than BleApi; the caller's object is filled there.
        return InterfaceApi.getCardInformation(information);
    }

    @Override
    public int loadCreditGetMac1(int slot, String cardSerial, String termNumber, String nettingTime,
                                 String termCheckRandom, CreditForLoadResult creditForLoadResult) {
        if (mConnectionState != STATE_CONNECTED) {
            return -4;
        }

        // Both credit-load calls pass through unchanged once connected, and share the caller's
        // CreditForLoadResult type.
        return InterfaceApi.loadCreditGetMac1(slot, cardSerial, termNumber, nettingTime,
                termCheckRandom, creditForLoadResult);
    }

    @Override
    public int loadCreditWriteCard(String mac2, CreditForLoadResult creditForLoadResult) {
        if (mConnectionState != STATE_CONNECTED) {
            return -4;
        }

        return InterfaceApi.loadCreditWriteCard(mac2, creditForLoadResult);
    }

    @Override
    public String getLinkDeviceName() {
        // Null until setBondDevice has run for a connection; close() clears the address but not
        // this name.
        return mBluetoothDeviceName;
    }

    @Override
    public String getLinkDeviceMacAddress() {
        // Set by connect() and cleared by close(), so it is null after a disconnect.
        return mBluetoothDeviceAddress;
    }

    @Override
    public int readCardTransactionRecord(String terminalNumber, int recordCount, List<CardTransactionRecord> cardTransactionRecordList) {
        if (mConnectionState != STATE_CONNECTED) {
            return -4;
        }

        // The terminal number, record count and caller's list go to BleApi unchanged.
        return BleApi.readCardTransactionRecord(terminalNumber, recordCount, cardTransactionRecordList);
    }

    @Override
    public int readCardConsumeRecord(int recordCount, List<CardConsumeRecord> cardConsumeRecordList) {
        if (mConnectionState != STATE_CONNECTED) {
            return -4;
        }

        return BleApi.readCardConsumeRecord(recordCount, cardConsumeRecordList);
    }

    @Override
    public int readCardOwnerRecord(String terminalNumber, CardOwner cardOwner) {
        if (mConnectionState != STATE_CONNECTED) {
            return -4;
        }

        return BleApi.readCardOwnerRecord(terminalNumber, cardOwner);
    }


    /**
     * Polls the card, tamper and LED state while bits of mCheckFlag are set, then sleeps
     * mCheckInterval. Card and tamper changes go to the listener and out as broadcasts; each is
     * reported on its first valid reading and after that only on a change. Negative statuses are
     * skipped.
     */
    public class ThreadInterrupt extends  Thread {
        @Override
        public  void  run() {
            boolean firstCardCheck = true;
            boolean lastCardState = false;

            boolean firstTamperCheck = true;
            boolean lastTamperState = false;

            for (;;) {
                synchronized (BlueToothService.this) {
                    // A disconnect also clears every bit, so a later
                    // checkCard/checkTamper/checkFlash call finds zero and starts a fresh thread.
                    if (mConnectionState != STATE_CONNECTED || mCheckFlag == 0x00) {
                        mCheckFlag = 0x00;
                        break;
                    }
                }

                if ((mCheckFlag & 0x01) == 0x01) {
                    boolean newCardState;

                    int status = BleApi.checkCpuCard();
                    if (status >= 0) {
                        // Example: card statuses 1, 1, 0 are reported as 1 on the first round,
                        // nothing on the second and 0 on the third.
                        if (firstCardCheck) {
                            newCardState = true;
                        }
                        else if (status == 1 && lastCardState == false) {
                            newCardState = true;
                        }
                        else if (status == 0 && lastCardState != false) {
                            newCardState = true;
                        }
                        else {
                            newCardState = false;
                        }

                        if (newCardState == true) {
                            if (mCardCheckListener != null) {
                                mCardCheckListener.onStatusChange(status);
                            }

                            String str = Integer.toString(status);
                            broadcastUpdate(ACTION_CARD_CHANGE, str);

                            // Any positive status counts as present for later comparisons, but
                            // only exactly 1 or 0 is treated as a change.
                            if (status > 0) {
                                lastCardState = true;
                            } else {
                                lastCardState = false;
                            }
                            firstCardCheck = false;
                        }
                    }
                }

                if ((mCheckFlag & 0x02) == 0x02) {
                    boolean newTamperState;

                    int status = BleApi.getObuTamperStatus();
                    if (status >= 0) {
                        if (firstTamperCheck) {
                            newTamperState = true;
                        } else if (status == 1 && lastTamperState == false) {
                            newTamperState = true;
                        } else if (status == 0 && lastTamperState != false) {
                            newTamperState = true;
                        } else {
                            newTamperState = false;
                        }

                        if (newTamperState == true) {
                            if (mObuActionListener != null) {
                                mObuActionListener.onStatusChange(status);
                            }

                            String str = Integer.toString(status);
                            broadcastUpdate(ACTION_TAMPER_CHANGE, str);

                            if (status > 0) {
                                lastTamperState = true;
                            } else {
                                lastTamperState = false;
                            }
                            firstTamperCheck = false;
                        }
                    }
                }

                if ((mCheckFlag & 0x04) == 0x04) {
                    // LED polling is one-shot: once the status reads 0, the listener and broadcast
                    // fire and bit 0x04 is cleared, so this check stops.
                    int status = BleApi.getObuLightStatus((byte)0x01);
                    if (status == 0) {
                        if (mObuFlashLedListener != null) {
                            mObuFlashLedListener.onStatusChange();
                        }

                        String str = Integer.toString(status);
                        broadcastUpdate(ACTION_STOP_FLASH, str);

                        synchronized (BlueToothService.this) {
                            mCheckFlag &= (~0x04);
                            // Leaves at once if LED polling was the last active check, skipping
                            // the sleep.
                            if (mCheckFlag == 0x00)
                                break;
                        }
                    }
                }

                // Re-read after the checks, because checkCard or checkTamper may have cleared the
                // last bit from another thread meanwhile.
                if (mCheckFlag == 0x00)
                    break;

                MyUtil.delayms(mCheckInterval);
            }

        }
    }

    /**
     * The listener is replaced even on a stop request. Stopping clears bit 0x01, and if no other
     * check remains, it interrupts and joins the polling thread, so the caller waits until the
     * loop ends.
     */
    public void checkCard(boolean flag, int interval, OnCardCheckListener listener) {
        mCardCheckListener = listener;

        if (flag == false){
            boolean stopThread;
            synchronized (this) {
                mCheckFlag &= (~0x01);
                stopThread = (mCheckFlag == 0x00);
            }
            if (stopThread) {
                try {
                    if (checkThread != null) {
                        checkThread.interrupt();
                        checkThread.join();
                    }
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return;
        }

        // Intervals outside 1000..120000 ms fall back to 1000. For example, 500 becomes 1000 and
        // 5000 stays 5000. The value is stored even if card polling is already on.
        if (interval < 1000 || interval > 2 * 60 * 1000)
            mCheckInterval = 1000;
        else
            mCheckInterval = interval;

        synchronized (this) {
            if ((mCheckFlag & 0x01) == 0x01)
                return;

            mCheckFlag |= 0x01;
            // A thread is started only when this bit is the first one set; otherwise the running
            // thread picks up the new bit in its next round.
            if (mCheckFlag == 0x01) {
                checkThread = new ThreadInterrupt();
                checkThread.start();
            }
        }
    }

    /**
     * Same start and stop scheme as checkCard for bit 0x02, but without an interval of its own, so
     * the current mCheckInterval applies.
     */
    public void checkTamper(boolean flag, OnObuActionListener listener) {
        mObuActionListener = listener;

        if (flag == false){
            boolean stopThread;
            synchronized (this) {
                mCheckFlag &= (~0x02);
                stopThread = (mCheckFlag == 0x00);
            }
            if (stopThread) {
                try {
                    if (checkThread != null) {
                        checkThread.interrupt();
                        checkThread.join();
                    }
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return;
        }

        synchronized (this) {
            if ((mCheckFlag & 0x02) == 0x02)
                return;

            mCheckFlag |= 0x02;
            if (mCheckFlag == 0x02) {
                checkThread = new ThreadInterrupt();
                checkThread.start();
            }
        }
    }

    /**
     * There is no stop path; bit 0x04 is cleared by the polling thread itself once the LED reads
     * 0.
     */
    public void checkFlash(OnObuFlashLedListener listener) {
        mObuFlashLedListener = listener;

        synchronized (this) {
            if ((mCheckFlag & 0x04) == 0x04)
                return;

            mCheckFlag |= 0x04;
            if (mCheckFlag == 0x04) {
                checkThread = new ThreadInterrupt();
                checkThread.start();
            }
        }
    }

    /**
     * @return SDK版本号
     */
    @Override
    public String SdkVersion() {
        // A fixed string that does not depend on the connected device.
        return "Ble-TongYong-V1.0.7";
    }

}
