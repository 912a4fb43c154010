/*
 * Drives a scan-then-connect cycle and exposes device and card commands over one BLE link.
 * initialize must run first: it binds or starts BluetoothService, hands the service to the static
 * BleApi, and creates the scanner with this object as its scan callback. connect() resets the
 * status and scans; the first reported device stops the scan, is remembered, and is connected on a
 * background thread, after which broadcasts move the static mConnectStatus and fire the static
 * bleConnectCallback. A scan timeout while the status is still idle ends in OnBleConnectFail. The
 * other public methods forward to BleApi or GVGBTransmitStrategy and return their integer codes,
 * with the card reads wrapped in ResultInfo.
 */
package com.lannovio.android_gvbledevicesdk.manage.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannovio.android_gvbledevicesdk.manage.bean.CardConsumeRecord;
import com.lannovio.android_gvbledevicesdk.manage.bean.CardInformation;
import com.lannovio.android_gvbledevicesdk.manage.bean.CardOwner;
import com.lannovio.android_gvbledevicesdk.manage.bean.ConnectStatus;
import com.lannovio.android_gvbledevicesdk.manage.bean.CreditForLoadResult;
import com.lannovio.android_gvbledevicesdk.manage.bean.DeviceInformation;
import com.lannovio.android_gvbledevicesdk.manage.bean.DeviceInitResult;
import com.lannovio.android_gvbledevicesdk.manage.bean.ResultInfo;
import com.lannovio.android_gvbledevicesdk.manage.callback.BleConnectCallback;
import com.lannovio.android_gvbledevicesdk.manage.callback.BleScanCallback;
import com.lannovio.android_gvbledevicesdk.manage.config.BluetoothConfig;
import com.lannovio.android_gvbledevicesdk.manage.manager.BleApi;
import com.lannovio.android_gvbledevicesdk.manage.manager.BleScanDevice;
import com.lannovio.android_gvbledevicesdk.manage.manager.GVGBTransmitStrategy;
import com.lannovio.android_gvbledevicesdk.manage.utils.BluetoothUtils;
import com.lannovio.android_gvbledevicesdk.manage.utils.NomalUtils;

import java.util.List;

/**
 * Bridges the app and BluetoothService: it starts or binds the service, scans, connects to the
 * first device found, and turns in-process broadcasts into ConnectStatus values and
 * BleConnectCallback calls. The receiver is registered in the constructor, so the context must be
 * usable from construction on, and stays registered until unregisterBleReceiver.
 */
public class ServiceControl implements BleScanCallback {
    private final String TAG = "ServiceControl";

    /**
     * 定义两种蓝牙启动模式：绑定和启动
     */
    private static final int BIND_START = 0;
    /**
     * initialize compares these against BluetoothConfig.serviceStartMode; any other value starts
     * no service but still creates the scanner.
     */
    private static final int NO_BIND_START = 1;

    private Context mContext = null;    //Activity 上下文

    /**
     * Set only in OnBleScanListener, so it stays null until a scan reports a device;
     * getDeviceInformation reads its name and address.
     */
    private BluetoothDevice connectDevice;

    /**
     * Static, so every instance and the static connectFailCallback share one status; connect(),
     * the scan callbacks and the broadcast receiver all write it.
     */
    public static ConnectStatus mConnectStatus = ConnectStatus.CONNECT_IDLE;            //当前连接状态
    /**
     * In bind mode this is filled only when onServiceConnected runs, after bindService has
     * returned, so calls that use it must wait for that; the write-card and record-read methods
     * return 4 while it is null.
     */
    private BluetoothService bluetoothService =null;                   //蓝牙服务类
    private BleScanDevice bleScanDevice = null;                        //扫描蓝牙设备类
    private int mScanTimeout = 5000;                                  //查询超时

    private boolean isConnected = false;                                //连接状态
    private boolean isScanned = false;                                  //扫描状态

    /**
     * 构造
     *
     * @param context Activity
     */
    public ServiceControl(Context context) {
        // Registering here rather than in initialize means status broadcasts are tracked even
        // before any service exists.
        mContext = context;
        //注册Ble 广播
        registerBleReceiver();
    }

    /**
     * 服务连接
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG, "onServiceConnected-打开服务成功!");
            // The binder is cast to BluetoothService.ServiceBinder, so the bound service must hand
            // back that binder type.
            bluetoothService = ((BluetoothService.ServiceBinder) service).getService();
            // Hands the service to BleApi, whose static calls back most methods below; the same
            // hand-off repeats on each new connection.
            BleApi.setService(bluetoothService);
            //初始化BLE
            bluetoothService.initialize();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };

    /**
     * 注册主动断开连接广播和设备连接状态广播
     *
     */
    private void registerBleReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Actions are matched by exact text, so these strings must stay identical to the ones
        // broadcast elsewhere in the SDK.
        intentFilter.addAction("com.lannovio.newblesdk.service.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.lannovio.newblesdk.service.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.lannovio.newblesdk.service.ACTION_GATT_SERVICES");
        intentFilter.addAction("com.lannovio.newblesdk.service.ACTION_GATT_SERVICES_DISCOVERED");
        //查找到蓝牙设备
        intentFilter.addAction("com.bluetooth.manage.ACTION_FIND_DEVICE");
        //搜索超时
        intentFilter.addAction("com.bluetooth.manage.ACTION_SCAN_TIMEOUT");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(BleStatusChangeReceiver, intentFilter);
    }

    /**
     * 注销广播，本对象不再使用时调用
     */
    public void unregisterBleReceiver() {
        // Call once when done with this object; until then the receiver keeps updating the shared
        // static status and callback.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(BleStatusChangeReceiver);
    }

    /**
     * 蓝牙已经连接状态改变的广播
     */
    private final BroadcastReceiver BleStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "com.lannovio.newblesdk.service.ACTION_GATT_CONNECTED":                //连接成功
                    Log.e(TAG, "连接成功！");
                    /** 连接成功，停止计时 **/
                    BluetoothService.stopTimer();
                    // The guard makes repeated CONNECTED broadcasts notify only once until another
                    // action changes the status: CONNECTED, CONNECTED gives one OnBleConnect,
                    // while CONNECTED, DISCONNECTED, CONNECTED gives two.
                    if (mConnectStatus != ConnectStatus.CONNECT_ALREADY) {
                        mConnectStatus = ConnectStatus.CONNECT_ALREADY;
                        if (ServiceControl.bleConnectCallback != null){
                            // The 400 ms pause through NomalUtils.delay happens inside onReceive,
                            // on the main thread where LocalBroadcastManager delivers, before
                            // OnBleConnect is called.
                            NomalUtils.delay(400L);
                            NomalUtils.writeLog("连接成功:CONNECT_ALREADY");
                            ServiceControl.bleConnectCallback.OnBleConnect();
                        }
                        // Re-registers the service with BleApi on each new connection; in bind
                        // mode this is the instance obtained in onServiceConnected.
                        BleApi.setService(bluetoothService);
                    }
                    break;
                case "com.lannovio.newblesdk.service.ACTION_GATT_DISCONNECTED":             //断开连接
                    Log.e(TAG, "断开连接！");
                    /** 断开连接，停止计时 **/
                    BluetoothService.stopTimer();
                    NomalUtils.writeLog("断开连接:ACTION_GATT_DISCONNECTED");
                    // Unlike the connected case there is no guard, so every DISCONNECTED broadcast
                    // sets the status and calls OnBleDisconnect again.
                    mConnectStatus = ConnectStatus.DISCONNECTED;
                    if (ServiceControl.bleConnectCallback != null){
                        ServiceControl.bleConnectCallback.OnBleDisconnect();
                    }
                    break;
                case "com.lannovio.newblesdk.service.ACTION_GATT_SERVICES_DISCOVERED":      //搜索到服务
                    NomalUtils.writeLog("搜索到服务：SERVICES_DISCOVERED");
                    // Services discovered, device found and scan timeout only change
                    // mConnectStatus; none of them calls the callback, and the timeout failure is
                    // reported by OnBleScanTimeout instead.
                    mConnectStatus = ConnectStatus.SERVICES_DISCOVERED;
                    break;
                case "com.bluetooth.manage.ACTION_FIND_DEVICE":                   //扫描到蓝牙设备
                    mConnectStatus = ConnectStatus.FOUND_DEVICE;
                    break;
                case "com.bluetooth.manage.ACTION_SCAN_TIMEOUT":                  //搜索超时
                    mConnectStatus = ConnectStatus.SCAN_TIMEOUT;
                    break;
                case "com.bluetooth.manage.EXTRA_DATA":                    //透传回复的数据
                    break;
            }
        }
    };

    /**
     * 初始化蓝牙连接服务
     */
    public void initialize() {
        // With Bluetooth disabled nothing is set up, so bluetoothService and bleScanDevice keep
        // their earlier values and scanning needs a later successful call.
        if (!BluetoothUtils.isEnabledBle()){
            return;
        }
        if (BluetoothConfig.serviceStartMode == BIND_START) {
            Intent gattServiceIntent = new Intent(mContext, BluetoothService.class);
            // BIND_AUTO_CREATE creates the service if needed; the service reference arrives later
            // through serviceConnection.
            mContext.bindService(gattServiceIntent, serviceConnection, mContext.BIND_AUTO_CREATE);
        } else if (BluetoothConfig.serviceStartMode == NO_BIND_START) {
            // In this mode the object is built and initialized directly and handed to BleApi at
            // once, while startService separately asks the system to start the service component.
            bluetoothService = new BluetoothService();
            Intent gattServiceIntent = new Intent(mContext, BluetoothService.class);
            mContext.startService(gattServiceIntent);
            bluetoothService.initialize();
            BleApi.setService(bluetoothService);
        }

        // A new scanner is created on every call, replacing any earlier one along with its
        // callback.
        bleScanDevice = new BleScanDevice();
        bleScanDevice.setBleScanCallback(this);
    }

    /**
     * 查找扫描设备
     */
    public void scanBleDevice() {
        bleScanDevice.startScanDevices();
    }

    /**
     * 连接蓝牙设备
     *
     * @return
     */
    public boolean connect() {
        // Resetting to CONNECT_IDLE lets OnBleScanTimeout report a failure for this attempt, since
        // it acts only on the idle state; true is returned at once, before any connection exists.
        mConnectStatus = ConnectStatus.CONNECT_IDLE;
        scanBleDevice();
        return true;
    }

    public boolean connect(String address) {
        // Runs on the calling thread, unlike the scan path, with initTask before connect just as
        // in the private connect.
        bluetoothService.initTask();
        if (!bluetoothService.connect(address)){
            return false;
        }
        return true;
    }

    /**
     * 当前正在连接的设备
     *
     * @return
     */
    public BluetoothDevice getConnectDevice() {
        return connectDevice;
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        bluetoothService.disconnect();
    }

    /**
     * 关闭连接
     */
    public void close() {
        bluetoothService.close();
    }

    /**
     * 获取当前连接状态
     *
     * @return
     */
    public ConnectStatus getConnectStatus() {
        return mConnectStatus;
    }

    /**
     * 发送指令
     *
     * @param cmd
     * @return
     */
    public int sendData(String cmd, final String[] response) {
        // A null command returns -201 without touching the link; otherwise GVGBTransmitStrategy's
        // code is returned unchanged.
        if (cmd == null) {
            return -201;
        }
        else {
            int ret = GVGBTransmitStrategy.sendData(bluetoothService, cmd, response);
            return ret;
        }
    }

    /**
     * 初始化总接口
     * @param deviceInitResult
     * @return
     */
    public int deviceInitialize(DeviceInitResult deviceInitResult) {
        return BleApi.initDevice(deviceInitResult);
    }

    /**
     * 读次数记录
     * @param loadIndex
     * @param initInfo
     * @return
     */
    public int getCardRecord(int loadIndex, String[] initInfo) {
        return BleApi.getCardRecord(loadIndex, initInfo);
    }

    /**
     * 读取卡片信息
     */
    public ResultInfo getCardInformation(CardInformation cardInformation){
        ResultInfo resultInfo = new ResultInfo();
        int ret = BleApi.readCardInformation(cardInformation);
        // Failure keeps the raw code and its hex text in data, e.g. 255 becomes "00ff"; %04x pads
        // to at least four digits, and a negative code such as -1 gives "ffffffff".
        if (ret == 0){
            resultInfo.setCode(0);
            resultInfo.setMessage("读卡成功");
        }else {
            resultInfo.setCode(ret);
            resultInfo.setData(String.format("%04x", ret));
            resultInfo.setMessage("读卡失败");
        }
        return resultInfo;
    }

    /**
     * 读车主信息
     * @param cardOwner
     * @return
     */
    public ResultInfo getCardOwerInfo(CardOwner cardOwner){
        ResultInfo resultInfo = new ResultInfo();
        int ret = 0;
        String cmd0 = "00A40000023F00";
        String cmd1 = "00B0960037";
        String sendArray[] = {cmd0,cmd1};
        // Both commands go out in one doCosCommand call with the same array as input and output;
        // on success sendArray[1] is read as the second reply and parsed into cardOwner.
        ret = BleApi.doCosCommand(0, 1, sendArray, 2,sendArray);
        if (ret == 0){
            cardOwner.parseFromString(sendArray[1]);
            resultInfo.setCode(0);
            resultInfo.setMessage("读卡成功");
        }else {
            resultInfo.setCode(ret);
            resultInfo.setData(String.format("%04x", ret));
            resultInfo.setMessage("读卡失败");
        }
        return resultInfo;
    }

    /**
     * 获取设备Sn
     * @param initInfo
     * @return
     */
    public int getDeviceSn(String[] initInfo) {
        return BleApi.getDeviceSn(initInfo);
    }

    /**
     * 写入设备sn
     * @param deviceSn
     * @return
     */
    public int writeDeviceSn(String deviceSn) {
        return BleApi.writeDeviceSn(deviceSn);
    }

    /**
     * 写入设备Mac
     * @param deviceMac
     * @return
     */
    public int writeDeviceMac(String deviceMac) {
        return BleApi.writeDeviceMac(deviceMac);
    }

    /**
     * 内部鉴权
     * @param appID
     * @param mac
     * @return
     */
    public int intAuthDev(String appID, String mac) {
        return BleApi.intAuthDev(appID, mac);
    }

    /**
     * 写key
     * @param key
     * @return
     */
    public int writeKey(String key) {
        return BleApi.writeKey(key);
    }

    /**
     * 是否打开日志
     * @param open
     * @return
     */
    public int openLog(byte open) {
        return BleApi.openLog(open);
    }

    /**
     * 设备内部软件版本
     * @param version
     * @return
     */
    public int getDeviceVersion(String[] version) {
        return BleApi.getVersion(version);
    }

    /**
     * 获取设备电池电量
     * @param battery
     * @return
     */
    public int getBattery(String[] battery) {
        return BleApi.getBattery(battery);
    }

    /**
     * 设备蓝牙断开
     * @return
     */
    public int DisconnectDeviceBle() {
        return BleApi.disconnectDeviceBle();
    }

    /**
     * 复位设备
     * @return
     */
    public int resetDevice(){
        return BleApi.resetDevice();
    }
    /**
     * 获取设备MAC
     * @param mac
     * @return
     */
    public int getDeviceMac(String[] mac) {
        return BleApi.getDeviceMac(mac);
    }

    /**
     * 开启蓝牙一个时间
     * @param activeTime
     * @param returnTime
     * @return
     */
    public int setDeviceActiveTime(int activeTime, int[] returnTime) {
        return BleApi.setBluetoothActiveTime(activeTime, returnTime);
    }

    /**
     * 获取设备信息
     * @param deviceParams
     * @return
     */
    public int getDeviceInfo(String[] deviceParams) {
        return BleApi.getDeviceInformation(deviceParams);
    }

    /**
     * 获取设备信息
     * @return DeviceInformation
     */
    public DeviceInformation getDeviceInformation() {
        // deviceParams has one slot that each BleApi call below overwrites, so each field is taken
        // before the next call; connectDevice must already be set by a scan.
        DeviceInformation deviceInformation = new DeviceInformation();
        String[] deviceParams = new String[1];
        //设备蓝牙名称
        deviceInformation.DevName = connectDevice.getName();
        //设备蓝牙地址
        deviceInformation.DevAddress = connectDevice.getAddress();
        //设备内部软件版本
        BleApi.getVersion(deviceParams);
        deviceInformation.VerId = deviceParams[0];
        //设备内部固件版本
        BleApi.getDeviceInformation(deviceParams);
        // Firmware version and SN go through NomalUtils.hexStringToString, while VerId and Battery
        // are stored as returned.
        deviceInformation.Version = NomalUtils.hexStringToString(deviceParams[0]);
        //设备电量
        BleApi.getBattery(deviceParams);
        deviceInformation.Battery = deviceParams[0];
        //设备SN
        BleApi.getDeviceSn(deviceParams);
        deviceInformation.Sn = NomalUtils.hexStringToString(deviceParams[0]);

        return deviceInformation;
    }

    /**
     * 圈存信息
     * @param loadMoney
     * @param end_terminal_num
     * @param rand_num
     * @param end_trade_date
     * @param end_trade_time
     * @param creditForLoadResult
     * @return
     */
    public int loadCreditGetMac1(int loadMoney,String end_terminal_num,String rand_num,
                                 String end_trade_date, String end_trade_time, CreditForLoadResult creditForLoadResult) {

        int ret;
        ret = BleApi.loadCreditGetMac1(loadMoney,end_terminal_num,rand_num,end_trade_date,end_trade_time,creditForLoadResult);
        // Non-zero codes pass through and 0 stays 0, so the result always equals BleApi's code.
        if (ret != 0){
            return ret;
        }else {
            return 0;
        }
    }

    /**
     * 写卡
     * @param mac2
     * @param creditForLoadResult
     * @return
     */
    public int loadCreditWriteCard(String mac2, CreditForLoadResult creditForLoadResult) {
        // Returns 4 without calling BleApi when no service has been set.
        if (bluetoothService == null) {
            return 4;
        } else {
            int ret;
            ret = BleApi.loadCreditWriteCard(mac2, creditForLoadResult);
            if (ret != 0) {
                return ret;
            } else {
                return 0;
            }
        }
    }

    /**
     * 读取消费记录
     * @return
     */
    public int readCardConsumeRecords(int count, List<CardConsumeRecord> cardConsumeRecordList) {
        if (bluetoothService == null){
            return  4;
        }
        return BleApi.readCardConsumeRecord(count, cardConsumeRecordList);
    }

    /**
     * 消费
     * @param random_num
     * @param end_trade_time
     * @return
     */
    public int purchase(int random_num, String end_trade_time) {
        int ret;
        String[] sendArray = new String[2];//用于发送和接收APDU指令
        String cmd0 = "00A40000021001";
        String cmd1 = "00B095002B";
        sendArray[0] = cmd0;
        sendArray[1] = cmd1;
        ret = BleApi.doCosCommand(0,1,sendArray,2,sendArray);
        if (ret != 0){
            return ret;
        }
        // substring(20,40) takes the 20 characters at indexes 20 to 39 of the second reply, so a
        // reply shorter than 40 characters throws StringIndexOutOfBoundsException.
        String purchase_key = BleApi.genPurchaseKey(sendArray[1].substring(20,40));
        ret = BleApi.Purchase(random_num, purchase_key, end_trade_time);
        if (ret != 0){
            return ret;
        }else {
            return 0;
        }
    }

    /**
     * 充值
     * @param random_num
     * @param end_trade_time
     * @return
     */
    public int recharge(int random_num, String end_trade_time) {
        int ret;
        String[] sendArray = new String[2];//用于发送和接收APDU指令
        String cmd0 = "00A40000021001";
        String cmd1 = "00B095002B";
        sendArray[0] = cmd0;
        sendArray[1] = cmd1;
        ret = BleApi.doCosCommand(0,1,sendArray,2,sendArray);
        if (ret != 0){
            return ret;
        }
        // Same slice as purchase, but the key comes from genCreditKey and feeds CreditForLoad.
        String recharge_key = BleApi.genCreditKey(sendArray[1].substring(20,40));
        ret = BleApi.CreditForLoad(random_num,recharge_key, end_trade_time);
        if (ret != 0){
            return ret;
        }else {
            return 0;
        }
    }

    /**
     * Static, so the latest setBleConnectCallback from any instance wins for the receiver and
     * connectFailCallback; while null, events only update the status.
     */
    public static BleConnectCallback bleConnectCallback = null;

    public void setBleConnectCallback(BleConnectCallback bleConnectCallback){
        ServiceControl.bleConnectCallback = bleConnectCallback;
    }

    @Override
    public void OnBleScanListener(BluetoothDevice bluetoothDevice) {
        Log.e(TAG,"OnBleScanListener");
        // The scan is stopped on the first report, and the device is stored before connecting so
        // getDeviceInformation can read it.
        bleScanDevice.stopScanDevices();
        this.connectDevice = bluetoothDevice;
        NomalUtils.writeLog("设备扫描成功：FOUND_DEVICE");
        // FOUND_DEVICE also stops a later OnBleScanTimeout from firing the fail callback.
        mConnectStatus = ConnectStatus.FOUND_DEVICE;
        connect(bluetoothDevice);
    }

    private void connect(BluetoothDevice bluetoothDevice){
        // The connect runs on a new thread so the scan callback returns at once; the outcome
        // arrives later as a GATT broadcast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NomalUtils.writeLog("开始连接");
                bluetoothService.initTask();
                bluetoothService.connect(bluetoothDevice.getAddress());
            }
        }).start();
    }

    public static void connectFailCallback(){
        // Stops the same timer as the broadcast cases and passes the current status, which is
        // SCAN_TIMEOUT when called from OnBleScanTimeout.
        BluetoothService.stopTimer();
        if (ServiceControl.bleConnectCallback != null){
            ServiceControl.bleConnectCallback.OnBleConnectFail(mConnectStatus);
        }
    }

    @Override
    public void OnBleScanTimeout() {
        // Only an idle attempt fails here; once a device is found or the link is up, the status is
        // no longer CONNECT_IDLE and the timeout is ignored.
        if(mConnectStatus == ConnectStatus.CONNECT_IDLE){
            Log.e(TAG,"扫描超时");
            NomalUtils.writeLog("扫描超时");
            mConnectStatus = ConnectStatus.SCAN_TIMEOUT;
            connectFailCallback();
        }

    }
}
