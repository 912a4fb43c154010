/*
 * Drives one BLE connection from the permission check to a ready data channel, and reports each
 * stage to a single ConnectCallback through MainHandler. connect checks permissions;
 * onPermissionGranted then starts SdkManager, replaces the BleManager, waits for Bluetooth to be
 * on and calls startScanAndConnect, which posts a scan-and-connect request on LogFlusher with one
 * BleGattCallback. That callback chains the steps: a state change initialises BleChannelManager,
 * service discovery reads the firmware revision, the read result sets RegionConfig.region and
 * enables notifications, and their success stores the GATT and fires onInitComplete. Incoming
 * notification bytes go to BleChannelManager.receiveBytes. A WxCallbackRegistry event fires
 * onReady, and the connecting and connected flags are shared across these steps.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

import jl.obu.com.obu.BaseTool.common.basetool.ContextHolder;
import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.thread.LogFlusher;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.thread.MainHandler;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.CzLog;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.permission.PermissionRequester;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.system.gps.GpsChecker;
import jl.obu.com.obu.BleChannelLib.doneblelib.BleManager;
import jl.obu.com.obu.BleChannelLib.doneblelib.ServiceAnalyzer;
import jl.obu.com.obu.BleChannelLib.doneblelib.callback.BleCharacteristicCallback;
import jl.obu.com.obu.BleChannelLib.doneblelib.callback.BleGattCallback;
import jl.obu.com.obu.BleChannelLib.doneblelib.data.ScanResult;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.BleException;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.ConnectException;
import jl.obu.com.obu.BleChannelLib.doneblelib.receiver.BleStateManager;
import jl.obu.com.obu.BleChannelLib.doneblelib.receiver.StateCallback;
import jl.obu.com.obu.BleSDKLib.blemodule.manager.BleChannelManager;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.dispatch.WxCallbackRegistry;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.DefaultProtocolCompatibler;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.region.RegionConfig;

public class BleConnectController {
    /**
     * Eagerly created single instance; the settings and flags below persist across connect and
     * disconnect calls.
     */
    private static final BleConnectController instance = new BleConnectController();
    /**
     * Names used for the scan only when fuzzyMatch is true; otherwise deviceName is used.
     */
    private String[] fuzzyNames;
    private AlertDialog permissionDialog;
    private BleManager bleManager;
    private String deviceName;
    private ConnectCallback callback;
    private Activity activity;
    private Context context;
    private DefaultProtocolCompatibler compatibler;
    private int permissionRequestCode = 101;
    /**
     * Set by saveGatt once notifications are enabled, and nulled by clearGatt.
     */
    private BluetoothGatt gatt;
    /**
     * Device from the latest scan result, handed to BleChannelManager.setDevice before
     * notifications are enabled.
     */
    private BluetoothDevice device;

    /**
     * Passed as the request code to PermissionRequester.requestPermissions.
     */
    private int scanDeviceType = 100;
    /**
     * A value of 0 is replaced by 10000 when the scan runnable executes.
     */
    private long scanTimeout;
    /**
     * Set true when notifications are enabled, which makes later setupNotifications calls return
     * at once; cleared by onStateChange, onFailure and onError.
     */
    private boolean connecting = false;
    /**
     * Guards BleChannelManager.init so that repeated onStateChange calls initialise it only once,
     * until setupSdk, onFailure or onError clears the flag again.
     */
    private boolean connected = false;
    private boolean fuzzyMatch = false;

    private BleConnectController() {
    }

    public static BleConnectController getInstance() {
        return instance;
    }

    public void setCallback(ConnectCallback callback) {
        this.callback = callback;
    }

    public void setFuzzyMatch(boolean fuzzyMatch) {
        this.fuzzyMatch = fuzzyMatch;
    }


    /**
     * The context is used wherever activity is null. A non-null compatibler is passed to
     * SdkManager on each connect.
     */
    public void init(Context context, DefaultProtocolCompatibler compatibler) {
        this.context = context;
        this.compatibler = compatibler;
    }

    public void setFuzzyNames(String[] fuzzyNames) {
        this.fuzzyNames = fuzzyNames;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * The Long is unboxed, so passing null throws NullPointerException.
     */
    public void setScanTimeout(Long timeout) {
        this.scanTimeout = timeout;
    }

    /**
     * With an activity, Bluetooth and fine-location permissions are requested, and the flow
     * continues only if requestPermissions returns true; otherwise this method does nothing more.
     * Without an activity the check is skipped and the flow continues at once.
     */
    public void connect() {
        // The callback registered here overrides no methods, so this method does not continue the
        // flow after a later permission grant.
        PermissionRequester.getInstance().setCallback(new PermissionRequester.PermissionCallback() {

        });
        if (activity != null) {


            //true 代表已授权
            boolean allow = PermissionRequester.getInstance().requestPermissions(activity, scanDeviceType, new String[]{
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.ACCESS_FINE_LOCATION
            });
            CzLog.fileLogWithTag("OneKeyConnectBleService", "permissionAlreadyHave   == " + allow);

            if (allow) {
                onPermissionGranted();
            }

        } else {
            onPermissionGranted();
        }

    }

    /**
     * Tears down in this order: SdkManager.stop destroys the BleChannelManager, disconnectDevice
     * closes the BleManager and posts onDisconnected if one existed, Bluetooth state tracking
     * stops, and any permission dialog is dismissed.
     */
    public void disconnect() {
        SdkManager.getInstance().stop();
        disconnectDevice();
        BleStateManager.getInstance().stop();
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }

    }

    /**
     * setupSdk and initData run before the Bluetooth check, so the SDK and a fresh BleManager
     * exist before any scan. If Bluetooth is off, BleStateManager is started and checkGps runs
     * only from onEnabled; if it is already on, checkGps runs directly.
     */
    private void onPermissionGranted() {// 用户已经授权
        setupSdk();
        initData();


        CzLog.fileLogWithTag("OneKeyConnectBleService", "doAfterPermissionGranted() CZBlueToothManager.getInstance().isEnabled() == " + BleStateManager.getInstance().isEnabled2());
        if (!BleStateManager.getInstance().isEnabled2()) {
            if (activity != null) {
                BleStateManager.getInstance().start(activity, new StateCallback() {
                    @Override
                    public void onEnabled() {
                        CzLog.fileLogWithTag("OneKeyConnectBleService", "onBlueToothOpen()");
                        checkGps();
                    }

                });
            } else {
                BleStateManager.getInstance().start(context, new StateCallback() {
                    @Override
                    public void onEnabled() {
                        CzLog.fileLogWithTag("OneKeyConnectBleService", "onBlueToothOpen()");
                        checkGps();
                    }

                });
            }


        } else {
            checkGps();
        }

    }

    /**
     * The location state is only logged here and does not decide whether to connect.
     */
    private void checkGps() {
        boolean gpsIsOpen;
        if (activity != null) {
            gpsIsOpen = GpsChecker.isLocationEnabled(activity);
        } else {
            gpsIsOpen = GpsChecker.isLocationEnabled(context);
        }
        CzLog.fileLogWithTag("OneKeyConnectBleService", "gpsIsOpen  ==  " + gpsIsOpen);
        if (gpsIsOpen) {
            startConnect();
        } else {
            startConnect();// 即便gps没开也直接开始连接
        }
    }


    private void startConnect() {
        startScanAndConnect();
    }


    /**
     * Builds a ContextHolder from the activity, or from the stored context if activity is null. It
     * then clears connected so the next onStateChange reinitialises BleChannelManager, and starts
     * SdkManager, which calls BleChannelManager.onInit.
     */
    private void setupSdk() {
        ContextHolder contextHolder = new ContextHolder();
        if (activity != null) {
            contextHolder.setContext(activity);
        } else {
            contextHolder.setContext(context);
        }
        connected = false;
        CzLog.fileLogWithTag("OneKeyConnectBleService", "sdkCompatibler   == " + compatibler);
        if (compatibler != null) {
            SdkManager.getInstance().setCompatibler(compatibler);
        }

        SdkManager.getInstance().start(contextHolder);


    }

    /**
     * Closes any previous BleManager first, so a repeated connect posts onDisconnected for the old
     * link before a new BleManager replaces it.
     */
    private void initData() {
        CzLog.fileLogWithTag("OneKeyConnectBleService", "initData()");
        disconnectDevice();

        if (activity != null) {
            bleManager = new BleManager(activity);
        } else {
            bleManager = new BleManager(context);
        }

    }

    /**
     * Acts only when a BleManager exists. Closing and nulling it also makes a scan runnable that
     * has not yet run return without scanning, and clearGatt posts onDisconnected.
     */
    private void disconnectDevice() {
        CzLog.fileLogWithTag("OneKeyConnectBleService", "disconnectDevice()  ==   bluetoothManager  ==  " + bleManager);
        if (bleManager != null) {
            bleManager.close();
            bleManager = null;
            clearGatt((BluetoothGatt) null);
        }
        String gattInfo;
        gattInfo = "curGatt:" + gatt;
    }

    /**
     * Nulls the stored gatt field whatever is passed, and posts onDisconnected to the main thread
     * if a callback is set.
     */
    private void clearGatt(BluetoothGatt gatt) {
        this.gatt = null;
        if (callback != null) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    callback.onDisconnected();
                }
            });
        }

    }

    /**
     * Registers the ready listener, builds the GATT callback that chains the connection steps, and
     * posts the scan request to LogFlusher. An exception raised while setting these up is reported
     * as onConnectError, wrapped in ConnectException.
     */
    private void startScanAndConnect() {
        CzLog.fileLogWithTag("OneKeyConnectBleService", "toConnect: ");

        try {
            // Listens for the protocol's client-init event: it posts onReady and then clears
            // itself from the registry, so each registration yields at most one onReady.
            WxCallbackRegistry.getInstance().setCallback(new WxCallbackRegistry.EventCallback() {
                @Override
                public void onEvent() {
                    CzLog.fileLogWithTag("OneKeyConnectBleService", "onClientInitResponse(): ");
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // The callback is checked on the main thread and then invoked in a
                            // second post, one queue turn later.
                            if (callback != null) {
                                MainHandler.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {

                                        callback.onReady();
                                    }
                                });
                            }
                        }
                    });

                    WxCallbackRegistry.getInstance().clearCallback();
                }

            });

            BleGattCallback bleGattCallback = new BleGattCallback() {
                // Stores the found device for setupNotifications and reports it through
                // onDeviceFound.
                @Override
                public void onScanResult(final ScanResult result) {
                    CzLog.fileLogWithTag("OneKeyConnectBleService", "onFoundDevice(): scanResult == " + result.toString());
                    device = result.getDevice();
                    if (callback != null) {
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {

                                callback.onDeviceFound(result);
                            }
                        });
                    }
                }

                // Clears both flags so a retry starts fresh, reports onConnectError and calls
                // ServiceAnalyzer.reset.
                @Override
                public void onFailure(final BleException exception) {
                    CzLog.fileLogWithTag("OneKeyConnectBleService", "onConnectError(): exception == " + exception);
                    connecting = false;
                    connected = false;
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                MainHandler.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {

                                        callback.onConnectError(exception);
                                    }
                                });
                            }
                        }
                    });

                    ServiceAnalyzer.reset();
                }

                // Clears connecting. If connected is false, it initialises BleChannelManager with
                // the current BleManager and sets connected, so a second state change before a
                // reset skips the init. The posted runnables only log.
                @Override
                public void onStateChange(BluetoothGatt gatt2, int status) {
                    CzLog.fileLogWithTag("OneKeyConnectBleService", "onConnectSuccess(): status ==" + status);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                MainHandler.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("OneKeyConnectBleService", "onConnectSuccess");
                                    }
                                });
                            }
                        }
                    });

                    // Clearing connecting here lets setupNotifications proceed for this
                    // connection.
                    connecting = false;
                    if (!connected) {
                        if (activity != null) {
                            BleChannelManager.getInstance().init(activity, bleManager);
                        } else {
                            BleChannelManager.getInstance().init(context, bleManager);
                        }
                        connected = true;
                    }

                }

                @Override
                public void onError(BluetoothGatt gatt2, final int status, final BleException exception) {
                    CzLog.fileLogWithTag("OneKeyConnectBleService", "onDisConnected(): status ==" + status + " exception == " + exception);
                    // An error here counts as a disconnection: the flags are cleared and
                    // onDisconnected is reported, not onConnectError.
                    connecting = false;
                    connected = false;
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onDisconnected();
                            }
                        }
                    });
                    ServiceAnalyzer.reset();
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
                    CzLog.fileLogWithTag("OneKeyConnectBleService", "onServicesDiscovered " + status);
                    // On success the firmware revision read begins. Notifications are enabled only
                    // after that read comes back, and the GATT is stored and onInitComplete posted
                    // once they are.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        readDeviceInfo(gatt);


                    } else {
                        // Any other status is only logged; no read starts and no callback is
                        // reported.
                        CzLog.log("服务回调不正确");
                    }
                }

                // Forwards the changed value to BleChannelManager.receiveBytes only when the
                // characteristic's UUID matches a known slot of the fee7 or ff00 analyzer.
                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    super.onCharacteristicChanged(gatt, characteristic);
                    CzLog.fileLog("onCharacteristicChanged  characteristic == " + characteristic);
                    // By precedence each flag is (a && b) || (c && d), so a slot counts only if
                    // the analyzer has it set and its string equals the characteristic UUID.
                    // isConn0 checks the fee7 indicate or write UUID, isConn1 the fee7 notify or
                    // write UUID, and isConn2 the ff00 indicate or write UUID. For example, a
                    // notification on the fee7 notify characteristic matches isConn1 alone and is
                    // forwarded.
                    boolean isConn0 = ServiceAnalyzer.getAnalyzer("0000fee7-0000-1000-8000-00805f9b34fb").indicateUuid != null
                            && ServiceAnalyzer.getAnalyzer("0000fee7-0000-1000-8000-00805f9b34fb").indicateUuid.toString().equals(characteristic.getUuid().toString())
                            || ServiceAnalyzer.getAnalyzer("0000fee7-0000-1000-8000-00805f9b34fb").writeUuid != null
                            && ServiceAnalyzer.getAnalyzer("0000fee7-0000-1000-8000-00805f9b34fb").writeUuid.toString().equals(characteristic.getUuid().toString());
                    boolean isConn1 = ServiceAnalyzer.getAnalyzer("0000fee7-0000-1000-8000-00805f9b34fb").notifyUuid != null
                            && ServiceAnalyzer.getAnalyzer("0000fee7-0000-1000-8000-00805f9b34fb").notifyUuid.toString().equals(characteristic.getUuid().toString())
                            || ServiceAnalyzer.getAnalyzer("0000fee7-0000-1000-8000-00805f9b34fb").writeUuid != null
                            && ServiceAnalyzer.getAnalyzer("0000fee7-0000-1000-8000-00805f9b34fb").writeUuid.toString().equals(characteristic.getUuid().toString());
                    boolean isConn2 = ServiceAnalyzer.getAnalyzer("0000ff00-0000-1000-8000-00805f9b34fb").indicateUuid != null
                            && ServiceAnalyzer.getAnalyzer("0000ff00-0000-1000-8000-00805f9b34fb").indicateUuid.toString().equals(characteristic.getUuid().toString())
                            || ServiceAnalyzer.getAnalyzer("0000ff00-0000-1000-8000-00805f9b34fb").writeUuid != null
                            && ServiceAnalyzer.getAnalyzer("0000ff00-0000-1000-8000-00805f9b34fb").writeUuid.toString().equals(characteristic.getUuid().toString());
                    if (isConn0 || isConn2 || isConn1) {
                        BleChannelManager.getInstance().receiveBytes(characteristic.getValue());
                    }
                }

                // Every completed read goes to handleVersionRead, which acts only on the firmware
                // revision characteristic.
                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicRead(gatt, characteristic, status);
                    CzLog.fileLog("onCharacteristicRead  status == " + status);
                    String uuid = characteristic.getUuid().toString();
                    handleVersionRead(gatt, uuid, characteristic);
                }
            };
            // The scan is posted to LogFlusher. If disconnect has nulled bleManager by the time
            // the runnable runs, nothing is scanned.
            LogFlusher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (bleManager == null) return;
                    // For example, if scanTimeout was never set, 0 becomes 10000 here and stays
                    // 10000 for later connects.
                    if (scanTimeout == 0) scanTimeout = 10000;
                    if (fuzzyMatch) {
                        // fuzzyNames must be set before connect when fuzzyMatch is true, because
                        // its length is read here.
                        CzLog.fileLog("scanNameAndConnect  = fuzzyNames" + fuzzyNames.length);
                        bleManager.sendRequest(fuzzyNames, scanTimeout, false, bleGattCallback);
                    } else {
                        CzLog.fileLog("scanNameAndConnect deviceName = " + deviceName);
                        bleManager.sendRequest(deviceName, scanTimeout, false, bleGattCallback);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onConnectError(new ConnectException(e));
                    }
                }
            });
        }
    }

    /**
     * Stores the GATT once notifications are enabled, and posts onInitComplete if a callback is
     * set.
     */
    private void saveGatt(final BluetoothGatt gatt) {
        this.gatt = gatt;
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    Log.e("OneKeyConnectBleService","refreshSucConn");
                    CzLog.fileLog("refreshSucConn ");
                    callback.onInitComplete();
                }
            }
        });
    }

    /**
     * Looks in the Device Information service (0x180A) for the Firmware Revision String
     * characteristic (0x2A26). It starts a read of each match that has the READ property, and the
     * value arrives later in onCharacteristicRead.
     */
    private void readDeviceInfo(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            int charaProp = characteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0 && "00002a26-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
                readCharacteristic(gatt, characteristic);
                CzLog.fileLog("find180AServices ");

            }
        }
    }

    /**
     * Returns false for a null GATT or characteristic; otherwise returns whether Android accepted
     * the read request.
     */
    private boolean readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (gatt == null || characteristic == null) {
            return false;
        }
        CzLog.fileLog("readCharacteristic ");
        return gatt.readCharacteristic(characteristic);
    }

    /**
     * Returns at once while connecting is true, so a second version read cannot enable
     * notifications twice. Otherwise it gives BleChannelManager the scanned device, prepares the
     * fee7 analyzer's notifications and asks BleManager to enable notify or indicate on that
     * service.
     */
    private void setupNotifications(BluetoothGatt gatt) {
        if (connecting) return;
        BleChannelManager.getInstance().setDevice(device);

        // An exception thrown while enabling notifications is only logged, and the data listener
        // below is installed anyway.
        try {
            ServiceAnalyzer.getAnalyzer("0000fee7-0000-1000-8000-00805f9b34fb").setupNotifications(gatt);
            bleManager.enableNotifyOrIndicate("0000fee7-0000-1000-8000-00805f9b34fb", new BleCharacteristicCallback() {
                @Override
                public void onCharacteristic(BluetoothGattCharacteristic characteristic) {
                    CzLog.fileLogWithTag("OneKeyConnectBleService", "findNotifyAndIndicateCharacteristic  onSuccess");
                    // Setting connecting here blocks later setupNotifications calls until a state
                    // change or an error clears it.
                    connecting = true;
                    saveGatt(gatt);
                }

                // onConnectError is reported, but connecting and connected are left unchanged.
                @Override
                public void onFailure(final BleException exception) {
                    Log.e("indicate1 on Failure",exception.toString());
                    CzLog.fileLogWithTag("OneKeyConnectBleService", "findNotifyAndIndicateCharacteristic  onFailure");
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onConnectError(exception);
                            }
                        }
                    });
                }

                @Override
                public void onResult(boolean isSuccess) {
                    Log.e("indicate1111  edResult ",""+isSuccess);
                    CzLog.fileLogWithTag("OneKeyConnectBleService", "findNotifyAndIndicateCharacteristic  onInitiatedResult");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        // This listener only logs; received data reaches BleChannelManager through
        // onCharacteristicChanged.
        bleManager.setListener(new BleManager.BleDataListener() {

            @Override
            public void onDataReceived(byte[] data, int errno) {
                CzLog.fileLogWithTag("OneKeyConnectBleService", "setOnBluetoothResponseCallback  onResponse");

            }
        });
    }

    /**
     * Handles only the firmware revision UUID. The value is decoded with
     * HexCodec.bytesToIso8859String and mapped to a region: "1311" selects NEI_MENG, while "1310"
     * and any other value select JIANG_SU, so "2000" gives JIANG_SU. Notifications are then
     * enabled. An exception during decoding or setup is only printed, and no callback is reported.
     */
    private void handleVersionRead(BluetoothGatt gatt, String uuid, BluetoothGattCharacteristic characteristic) {
        if (uuid.equals("00002a26-0000-1000-8000-00805f9b34fb")) {
            try {
                String version = HexCodec.bytesToIso8859String(characteristic.getValue());
                Log.e("OneKeyConnectBleService","version  === "+version);
                CzLog.fileLogWithTag("OneKeyConnectBleService", "servicesDistinguish  version == " + version);
                if ("1310".equals(version)) {
                    RegionConfig.region = "JIANG_SU";
                } else if ("1311".equals(version)) {
                    CzLog.fileLogWithTag("OneKeyConnectBleService", "/////////////  version == " + version);
                    RegionConfig.region = "NEI_MENG";
                } else {
                    RegionConfig.region = "JIANG_SU";
                }

                setupNotifications(gatt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ConnectCallback getCallback() {
        return callback;
    }


    /**
     * Receives onDeviceFound on a scan hit, onInitComplete once notifications are on and onReady
     * on the protocol's client-init event; onConnectError and onDisconnected report failures and
     * teardown.
     */
    public interface ConnectCallback {
        void onInitComplete();

        void onDeviceFound(ScanResult scanResult);

        void onConnectError(BleException exception);

        void onDisconnected();

        void onReady();
    }


}
