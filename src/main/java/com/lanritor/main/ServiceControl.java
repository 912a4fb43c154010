/*
 * Wraps a bound Bluetooth LE service so callers can bind it, scan, connect and run card or device
 * commands as blocking calls. startService binds the service, and the connection callback stores
 * it, initializes it, registers the status receiver and fetches the device object. The receiver
 * turns GATT and scan broadcasts into mConnectStatus, which the connect and scan methods poll with
 * sleeps until a wanted state appears or a time limit passes. Each command method first checks the
 * adapter, the service and the connection state, then hands the work to mArtcDevice or BleApi.
 * stopService undoes the binding and stops the service.
 */
package com.lanritor.main;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.lannovio.android_gvbledevicesdk.manage.bean.CardConsumeRecord;
import com.lannovio.android_gvbledevicesdk.manage.bean.CardInformation;
import com.lannovio.android_gvbledevicesdk.manage.bean.CardOwner;
import com.lanritor.bean.CardTransactionRecord;
import com.lanritor.bean.ConnectStatus;
import com.lannovio.android_gvbledevicesdk.manage.bean.CreditForLoadResult;
import com.lanritor.bean.Device;
import com.lannovio.android_gvbledevicesdk.manage.bean.DeviceInformation;
import com.lannovio.android_gvbledevicesdk.manage.bean.FunctionStatus;
import com.lanritor.bluetooth.manage.ArtcBlueToothService;
import com.lanritor.bluetooth.manage.BleApi;
import com.lanritor.interfaces.IArtcDevice;
import com.lanritor.interfaces.IBleContants;
import com.lanritor.utils.ProtoBufProtocol;
import com.lanritor.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class ServiceControl implements IBleContants {
    protected static String TAG = "ServiceControl";
    private Context mContext = null;
    /**
     * Static, so every instance shares the one service reference, and it is set or cleared by
     * whichever instance's connection callback or stopService runs last.
     */
    private static ArtcBlueToothService mService;
    private BluetoothAdapter mBtAdapter = null;
    /**
     * Becomes true only after bindService accepts the request; it stops startService from binding
     * twice and tells stopService whether to unbind.
     */
    private boolean mServiceRegistered = false;
    /**
     * Assigned only in onServiceConnected, just after mService, and every card method delegates to
     * it.
     */
    private IArtcDevice mArtcDevice;
    //默认状态
    private ConnectStatus mConnectStatus = ConnectStatus.CONNECT_IDLE;
    //查找到设备地址
    private String mFindDeviceAddress = null;
    //扫描超时
    private int mScanTimeout = 20 * 1000;

    /**
     * Returns the last state written by startService, isBleOk or the broadcast receiver; calling
     * it does not query the service.
     */
    public ConnectStatus getConnectStatus() {
        return mConnectStatus;
    }

    /**
     * A true result only means the bind request was accepted; the service object arrives later in
     * onServiceConnected, so a call made straight afterwards can still find mService null and fail
     * in isBleOk with SERVICE_INVALID.
     */
    public boolean startService(Context c) {
        try {
            LogUtils.i("openService");
            mContext = c;
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBtAdapter == null) {
                LogUtils.i("mBtAdapter=null");
                mConnectStatus = ConnectStatus.ADAPTER_NULL;
                return false;
            }
            // A second call while bound returns false without rebinding, so false does not always
            // mean the service is unavailable.
            if (mServiceRegistered) {
                LogUtils.i("mServiceRegistered=true");
                return false;
            }
            mServiceRegistered = false;
            Intent bindIntent = new Intent(mContext, ArtcBlueToothService.class);
            boolean bindObj = mContext.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            if (bindObj) {
                LogUtils.i("bindService=" + bindObj);
                mServiceRegistered = true;
            } else {
                mServiceRegistered = false;
                mConnectStatus = ConnectStatus.SERVICE_INVALID;
                LogUtils.i("bindService=" + bindObj);
            }
            return bindObj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Disconnects and closes the link only when the state counts as connected, then unregisters
     * the receiver from the service, unbinds, stops the service and clears the shared reference;
     * each step is skipped when its precondition is missing.
     */
    public void stopService() {
        try {
            LogUtils.i("closeService");
            if ((mService != null) && isConnected()) {
                mService.disconnect();
                mService.close();
            }
            unregisterUartReceiver();
            if (mServiceRegistered) {
                mContext.unbindService(mServiceConnection);
                mServiceRegistered = false;
            }
            if (mService != null) {
                mService.stopSelf();
                mService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes seconds and stores milliseconds, for example 5 becomes 5000; values below 2 or above
     * 60 fall back to 20, so 61 gives 20000. Only the scanning connectDevice() uses this value.
     */
    public void setTimeOutSecond(int timeout) {
        if (timeout < 2 || timeout > 60) timeout = 20;
        mScanTimeout = timeout * 1000;
    }

    /**
     * Checks run in order and the first failure decides the status written: no adapter, then
     * Bluetooth off, then no bound service. The local adapter shadows the field, so the field
     * keeps the value from startService.
     */
    private boolean isBleOk() {
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            mConnectStatus = ConnectStatus.ADAPTER_NULL;
            return false;
        }
        if (!mBtAdapter.isEnabled()) {
            LogUtils.d("蓝牙已关闭");
            mConnectStatus = ConnectStatus.BT_DISABLE;
            return false;
        }
        if (mService == null) {
            mConnectStatus = ConnectStatus.SERVICE_INVALID;
            return false;
        }
        return true;
    }

    /**
     * Scans, picks the first result, connects and waits until the link can carry data; it blocks
     * the calling thread with sleeps, for the scan time plus up to about 15 more seconds.
     */
    public FunctionStatus connectDevice() {
        if (!isBleOk()) {
            return FunctionStatus.BLE_INVALID;
        }
        boolean scanRet = mService.startDiscovery(mScanTimeout);
        if (scanRet == false) {
            return FunctionStatus.NO_FIND_DEVICE;
        }
        // Polls every 300 ms; FOUND_DEVICE stops the scan early, while SCAN_TIMEOUT comes from the
        // receiver's stop-scan broadcast.
        do {
            delayms(300);
            if (mConnectStatus == ConnectStatus.FOUND_DEVICE) {
                mService.cancelDiscovery();
                break;
            }

        } while (mConnectStatus != ConnectStatus.SCAN_TIMEOUT);


        List<Device> devices = new ArrayList<Device>();
        boolean ret = mService.getScanResult(devices);
        if (ret == false) {
            LogUtils.i("connectDevice: 没有搜索到设备");
            return FunctionStatus.NO_FIND_DEVICE;
        } else {
            LogUtils.i("connectDevice: find device num = " + devices.size());
            if (devices.size() == 0) {
                LogUtils.i("don't find device");
            }
            for (Device device : devices) {
                String devName = device.getDeviceName();
                LogUtils.i("devName: " + devName);
                String devAddress = device.getAddress();
                LogUtils.i("devAddress: " + devAddress);

                int rssi = device.getRssi();
                LogUtils.i("rssi: " + rssi);
            }
        }

        // The service can report true with an empty list, so the size is checked again here.
        if (devices.size() == 0) return FunctionStatus.NO_FIND_DEVICE;

        // The first entry is used whatever its signal strength; its order comes from the service's
        // result list.
        Device linkDevice = devices.get(0);
        LogUtils.i("connectDevice: link address = " + linkDevice.getAddress());

        LogUtils.e("---11111-------conn-Address--------:" + linkDevice.getDeviceName());
        delayms(1000);
        ret = mService.connect(linkDevice.getAddress());
        if (ret == false)
            return FunctionStatus.NO_FIND_DEVICE;
        // Three waits follow: up to 10 s for SERVICES_DISCOVERED, checked every 50 ms, then a 1 s
        // pause, then up to 4 s, checked every 100 ms, for ProtoBufProtocol to accept data. If
        // services appear after 3 s, success comes no sooner than about 4 s.
        long timeoutBegin = System.currentTimeMillis();
        do {
            if (mConnectStatus == ConnectStatus.SERVICES_DISCOVERED) {
                delayms(1000);
                long timeout = System.currentTimeMillis();

                while (ProtoBufProtocol.canSendData() == false)//等待可以发送数据
                {
                    long elapsed = System.currentTimeMillis() - timeout;
                    if (elapsed > 4000 || mConnectStatus == ConnectStatus.DIS_CONNECTED) {
                        LogUtils.e("timeout:" + elapsed);
                        LogUtils.e("mConnectStatus:" + mConnectStatus);
                        mService.disconnect();
                        return FunctionStatus.TIMEOUT;
                    }
                    delayms(100);
                }
                // Clears the shared return status that isConnected sets to 65542 on failure; the
                // address-based overload does not clear it.
                BleApi.gRetStatus.setStatus(0);
                return FunctionStatus.SUCCESS;
            }
            delayms(50);
            long currentTimeMillis = (System.currentTimeMillis() - timeoutBegin);
            //10秒
            if (currentTimeMillis > 10 * 1000) {
                LogUtils.i("connectDevice: wait SERVICES_DISCOVERED timeout");
                // After 10 s without discovered services the link is dropped and TIMEOUT returned,
                // whether or not the GATT connection itself came up.
                if (mConnectStatus == ConnectStatus.CONNECT_ALREADY) {
                    mService.disconnect();
                    return FunctionStatus.TIMEOUT;
                }
                mService.disconnect();
                return FunctionStatus.TIMEOUT;
            }
            // No disconnect here because the receiver already called close() on the service when
            // it saw the disconnect broadcast.
            if (mConnectStatus == ConnectStatus.DIS_CONNECTED) {
                LogUtils.i("connectDevice: receive DIS_CONNECTED");
                return FunctionStatus.TIMEOUT;
            }
        } while (true);
    }

    /**
     * Connects straight to a known address without scanning, after checking the address with
     * Tools.isMac.
     */
    public FunctionStatus connectDevice(String devname, String address) {
        boolean flag = false;
        if (!Tools.isMac(address))
            return FunctionStatus.PARA_INVALID;
        if (!isBleOk()) {
            return FunctionStatus.BLE_INVALID;
        }
        // Resetting the state first keeps a SERVICES_DISCOVERED or DIS_CONNECTED left from an
        // earlier link from ending the wait at once.
        mConnectStatus = ConnectStatus.CONNECT_IDLE;
        flag = mService.connect(address);
        if (!flag) {
            return FunctionStatus.NO_FIND_DEVICE;
        } else {
            LogUtils.e("NO_FIND_DEVICE");

            // Limits differ from the scanning overload: 15 s for services (reported as
            // NO_FIND_DEVICE), then 1 s pause, 2 s for ProtoBufProtocol readiness (reported as
            // TIMEOUT), and 500 ms more before SUCCESS.
            long timeoutBegin = System.currentTimeMillis();
            do {
                if (mConnectStatus == ConnectStatus.SERVICES_DISCOVERED) {
                    LogUtils.e("SERVICES_DISCOVERED");
                    delayms(1000);
                    long timeout = System.currentTimeMillis();

                    while (ProtoBufProtocol.canSendData() == false) {

                        if ((System.currentTimeMillis() - timeout) > 2000) {
                            mService.disconnect();
                            return FunctionStatus.TIMEOUT;
                        }
                        if (mConnectStatus == ConnectStatus.DIS_CONNECTED) {
                            mService.disconnect();
                            return FunctionStatus.TIMEOUT;
                        }
                        delayms(100);
                    }
                    delayms(500);
                    return FunctionStatus.SUCCESS;
                } else if (mConnectStatus == ConnectStatus.DIS_CONNECTED) {
                    LogUtils.i("connectDevice: receive DIS_CONNECTED");
                    return FunctionStatus.TIMEOUT;
                } else {
                    delayms(50);
                    long currentTimeMillis = (System.currentTimeMillis() - timeoutBegin);
                    //15秒
                    if (currentTimeMillis > 15 * 1000) {
                        LogUtils.i("connectDevice: wait SERVICES_DISCOVERED timeout");
                        if (mConnectStatus == ConnectStatus.CONNECT_ALREADY) {
                            mService.disconnect();
                            return FunctionStatus.NO_FIND_DEVICE;
                        }
                        mService.disconnect();
                        return FunctionStatus.NO_FIND_DEVICE;
                    }

                }
            } while (true);

        }
    }

    /**
     * Timeout is in milliseconds and must lie between 2000 and 60000, otherwise 20000 is used, so
     * 1500 becomes 20000. The results are written into the caller's list.
     */
    public boolean getScanResult(List<Device> blist, long timeout) {
        if (!isBleOk()) {
            return false;
        }
        if (timeout < 2 * 1000 || timeout > 60 * 1000) {
            timeout = 20 * 1000;
        }

        boolean scanRet = mService.startDiscovery(timeout);
        if (scanRet == false) {
            return false;
        }
        // Sleeps for the whole window even if a device turns up early, then stops the scan and
        // reads the results; the return value is the service's, and the list may still be empty
        // when it is true.
        delayms(timeout);
        mService.cancelDiscovery();
        boolean ret = mService.getScanResult(blist);
        if (ret == false) {
            LogUtils.i("没有搜索到设备");
        } else {

            LogUtils.i("find device num = " + blist.size());
            if (blist.size() == 0) {
                LogUtils.i("don't find device");
            }
            for (Device device : blist) {
                String devName = device.getDeviceName();
                LogUtils.i("devName: " + devName);
                String devAddress = device.getAddress();
                LogUtils.i("devAddress: " + devAddress);

                int rssi = device.getRssi();
                LogUtils.i("rssi: " + rssi);
            }
        }
        return ret;
    }

    /**
     * CONNECT_ALREADY counts as connected as well as SERVICES_DISCOVERED, so commands can pass
     * this check before services are discovered. On failure it stores 65542 in BleApi.gRetStatus
     * for callers that read that status.
     */
    private boolean isConnected() {
        boolean ret;
        if ((mConnectStatus == ConnectStatus.SERVICES_DISCOVERED) || (mConnectStatus == ConnectStatus.CONNECT_ALREADY))
            ret = true;
        else
            ret = false;
        if (!ret)
            BleApi.gRetStatus.setStatus(65542);
        return ret;
    }

    //获取设备信息,这个函数未缓存，获取了就创建一个deviceInformation对象
    public DeviceInformation getDeviceInformation() {
        boolean ble = isBleOk();
        if (!ble)
            return null;
        if (!isConnected())//如果未连上，返回异常
            return null;
        DeviceInformation deviceInformation = new DeviceInformation();
        deviceInformation.DevName = mService.getDeviceName();

        deviceInformation.DevAddress = mService.getDeviceMacAddress();
        int electricity = BleApi.getElectricity();
        if (electricity != 0) {
            deviceInformation.Battery = "电量正常";
        } else {
            deviceInformation.Battery = "低电";
        }

        deviceInformation.Sn = BleApi.readSn();
        return deviceInformation;
    }

    /**
     * Returns null when the adapter, service or link is not ready, so a null result cannot be told
     * apart from a null that proCommand itself returns.
     */
    public String cosCommand(String cmd) {
        if (!isBleOk())
            return null;
        if (!isConnected())
            return null;
        String retstr;
        retstr = BleApi.proCommand(cmd);
        return retstr;
    }

    //获取卡片信息赋值给cardInfo变量
    public boolean getCardInformation(CardInformation cardInfo) {
        boolean ble = isBleOk();
        if (!ble)
            return false;
        if (!isConnected())//如果未连上，返回异常
            return false;
        int ret;
        ret = mArtcDevice.getCardInformation(cardInfo);
        if (ret == 0)
            return true;
        else
            return false;
    }

    //获取mac1
    public boolean loadCreditGetMac1(int loadNo, String overage, String transAmount, String terminalCode, String dateTime, CreditForLoadResult readMac1) {
        boolean ble = isBleOk();
        if (!ble)
            return false;
        if (!isConnected())//如果未连上，返回异常
            return false;
        int ret;
        ret = mArtcDevice.loadCreditGetMac1(loadNo, overage, transAmount, terminalCode, dateTime, readMac1);
        if (ret == 0)
            return true;
        else
            return false;
    }

    //圈存
    public boolean loadCreditWriteCard(String mac2, CreditForLoadResult ret1) {
        boolean ble = isBleOk();
        if (!ble)
            return false;
        if (!isConnected())//如果未连上，返回异常
            return false;
        int ret;
        ret = mArtcDevice.loadCreditWriteCard(mac2, ret1);
        if (ret == 0)
            return true;
        else
            return false;
    }

    /**
     * Records are added to the caller's list by the device; the password and type are passed
     * through unchecked.
     */
    public boolean readCardTransactionRecord(String password, int type, List<CardTransactionRecord> cardtransrec) {
        boolean ble = isBleOk();
        if (!ble)
            return false;
        if (!isConnected())//如果未连上，返回异常
            return false;
        int ret;
        ret = mArtcDevice.readCardTransactionRecord(password, type, cardtransrec);

        if (ret == 0)
            return true;
        else
            return false;
    }

    /**
     * Same checks as readCardTransactionRecord, but calls the device's fast variant.
     */
    public boolean fastReadCardTransactionRecord(String password, int type, List<CardTransactionRecord> cardtransrec) {
        boolean ble = isBleOk();
        if (!ble)
            return false;
        if (!isConnected())//如果未连上，返回异常
            return false;
        int ret;
        ret = mArtcDevice.fastReadCardTransactionRecord(password, type, cardtransrec);

        if (ret == 0)
            return true;
        else
            return false;
    }

    /**
     * Overload that lets the device write raw record bytes into the caller's array, which must
     * already be big enough because the method cannot swap in a new array.
     */
    public boolean fastReadCardTransactionRecord(String password, int type, byte[] cardtransrec) {
        boolean ble = isBleOk();
        if (!ble)
            return false;
        if (!isConnected())//如果未连上，返回异常
            return false;
        int ret;
        ret = mArtcDevice.fastReadCardTransactionRecord(password, type, cardtransrec);
        if (ret == 0)
            return true;
        else
            return false;
    }

    //读取消费记录
    public boolean readCardConsumeRecord(int count, List<CardConsumeRecord> cardConsumeRecord) {
        boolean ble = isBleOk();
        if (!ble)
            return false;
        if (!isConnected())//如果未连上，返回异常
            return false;
        int ret;
        ret = mArtcDevice.readCardConsumeRecord(count, cardConsumeRecord);
        if (ret == 0)
            return true;
        else
            return false;
    }

    //读取持卡人信息
    public boolean readCardOwnerRecord(String password, CardOwner readCardOwner) {
        boolean ble = isBleOk();
        if (!ble)
            return false;
        if (!isConnected())//如果未连上，返回异常
            return false;
        int ret;
        ret = mArtcDevice.readCardOwnerRecord(password, readCardOwner);
        if (ret == 0)
            return true;
        else
            return false;
    }

    //卡指令透传
    public boolean cardCommand(String inputData, byte[] outputData) {
        boolean ble = isBleOk();
        if (!ble)
            return false;
        if (!isConnected())//如果未连上，返回异常
            return false;
        int ret;
        ret = mArtcDevice.cardCommand(inputData, outputData);
        if (ret == 0)
            return true;
        else
            return false;
    }


    /**
     * Unlike the other commands, this returns the device's own int result; -1 marks a missing
     * adapter, service or link, and a -1 from the device looks the same.
     */
    public int transCommand(boolean flagDataOrResp, byte dataType, byte[] hexData, int hexDataLen, byte[] outputData) {
        boolean ble = isBleOk();
        if (!ble)
            return -1;
        if (!isConnected())//如果未连上，返回异常
            return -1;
        int ret;
        ret = mArtcDevice.transCommand(flagDataOrResp, dataType, hexData, hexDataLen, outputData);
        return ret;
    }


    /**
     * Only requests the disconnect; the state changes later when the DIS_CONNECTED broadcast
     * reaches the receiver.
     */
    public void disconnectDevice() {
        if (mService != null) {
            mService.disconnect();
        }
    }

    /**
     * The receiver was registered on the service's context, so it is unregistered there; a null
     * service or a receiver that was never registered throws, and the exception is caught and
     * printed.
     */
    private void unregisterUartReceiver() {
        try {
            mService.unregisterReceiver(mBleStatusChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        //实现ServiceConnection接口
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            try {
                // The cast to LocalBinder only works when the service runs in this process.
                mService = ((ArtcBlueToothService.LocalBinder) rawBinder)
                        .getService();//实例化mService，该变量继承Service
                Log.e("mServiceConnection", "onServiceConnected mService= " + mService);
                if (mService != null) {
                    // Initialization comes before the receiver is registered and the device object
                    // is fetched.
                    mService.initialize();//如果Service不为空，初始化Service
                    //注册蓝牙状态广播接收
                    mService.registerReceiver(mBleStatusChangeReceiver, mService.getIntentFilter());
                    mArtcDevice = mService.getDevice();//实例化mArtcDevice，该对象继承IArtcDevice
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("service error:" + e.getMessage());
            }
        }

        // After this, isBleOk reports SERVICE_INVALID, while mServiceRegistered stays true until
        // stopService.
        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    //蓝牙状态接收函数
    private final BroadcastReceiver mBleStatusChangeReceiver = new BroadcastReceiver() {

        // Each known action maps to one connection state; unknown actions leave the state
        // unchanged.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.lanritor.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                LogUtils.i("ACTION_GATT_CONNECTED");
                mConnectStatus = ConnectStatus.CONNECT_ALREADY;
            } else if ("com.lanritor.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                LogUtils.i("ACTION_GATT_DIS_CONNECTED");
                mConnectStatus = ConnectStatus.DIS_CONNECTED;
                // Closing the service's GATT link on every disconnect means the next connect
                // starts again from the address.
                if (mService != null) {
                    mService.close();
                }
            } else if ("com.lanritor.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                LogUtils.i("ACTION_GATT_SERVICES_DISCOVERED");
                mConnectStatus = ConnectStatus.SERVICES_DISCOVERED;
            } else if ("com.lanritor.bluetooth.le.ACTION_DEVICE_NOT_SUPPORT"
                    .equals(action)) {
                LogUtils.i("DEVICE_DOES_NOT_SUPPORT_UART");
                mConnectStatus = ConnectStatus.SERVICE_INVALID;
                // The device lacks the expected service, so the link is dropped right after
                // marking SERVICE_INVALID.
                mService.disconnect();
            } else if ("com.lanritor.bluetooth.le.ACTION_NOT_FIND_DEVICE".equals(action)) {
                LogUtils.i("ACTION_NOT_FIND_DEVICE");
                mConnectStatus = ConnectStatus.NO_FIND_DEVICE;
            } else if ("com.lanritor.bluetooth.le.ACTION_FIND_DEVICE".equals(action)) {
                mConnectStatus = ConnectStatus.FOUND_DEVICE;
                // Keeps the address sent with the found-device broadcast.
                mFindDeviceAddress = intent.getStringExtra("com.bluetooth.manage.EXTRA_DATA");
            } else if ("com.lanritor.bluetooth.le.ACTION_START_SCAN".equals(action)) {
                LogUtils.i("ACTION_START_SCAN");
                mConnectStatus = ConnectStatus.SCANNING;
            } else if ("com.lanritor.bluetooth.le.ACTION_STOP_SCAN".equals(action)) {
                // Setting SCAN_TIMEOUT ends connectDevice's scan loop; the rest of this branch
                // only reads and logs the result count.
                mConnectStatus = ConnectStatus.SCAN_TIMEOUT;
                List<Device> blist = new ArrayList<Device>();
                boolean ret = mService.getScanResult(blist);
                if (ret == true) {
                    LogUtils.i("ACTION_STOP_SCAN: find device num = " + blist.size());
                    if (blist.size() == 0) {
                        LogUtils.i("don't find device");
                    }
                    for (Device device : blist) {
                        device.getDeviceName();
                        device.getAddress();
                        device.getRssi();
                    }
                } else {
                    LogUtils.i("ACTION_STOP_SCAN: 没有搜索到设备");
                }
            }
        }
    };

    /**
     * If the sleep is interrupted the exception is printed and the wait ends early; the interrupt
     * flag stays cleared, so the caller's polling loop carries on.
     */
    private void delayms(long ms) {
        try {//延时
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


}
