/*
 * Keeps one shared connection to a Bluetooth OBU card reader and supports five device types, each
 * backed by its own SDK object that is built once in the constructor. The caller first sets the
 * type string. connectDevice then runs the matching connect routine through AsyncTaskUtils, and
 * that routine reports back through a BluetoothConnectCallback. A successful connect wraps the SDK
 * in an ObuReader subclass, publishes it to EtcObuConfiguration through setReader and, for most
 * types, runs authDev before calling connectSuccess. The NEW_ENCRYPT_JIN_YI type finishes inside
 * the SDK's BleConnectCallback, which reaches the caller through the stored mGvCallback.
 * isConnected, disconnectNow and the connect routines all branch on mDeviceType and share
 * mObuReader.
 */
package com.solnorix.etcobureader.reader;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lanritor.main.ArtcObuHandler;
import com.lannovio.android_gvbledevicesdk.manage.bean.ConnectStatus;
import com.lannovio.android_gvbledevicesdk.manage.callback.BleConnectCallback;
import com.lannovio.android_gvbledevicesdk.manage.sdk.GVObuSDK;
import com.android.recharge.ObuInterface;
import com.elvelin.gz.hcb.CardReaderDevice;
import com.solnorix.async.AsyncTaskUtils;
import com.solnorix.etcobureader.utils.EtcObuConfiguration;
import com.solnorix.etcobureader.utils.LogUtils;
import com.solnorix.etcobureader.utils.UIUtils;
import com.solnorix.utils.AppLog;

import etc.obu.service.OBUManager;
import etc.obu.service.ServiceStatus;


import aldaria.etc.obu.service.wjOBU;

/**
 * Callers get the single instance through getDeviceConnectManger. mDeviceType must be set before
 * connectDevice, and switching type does not by itself disconnect or clear the previous reader.
 */
public class ObuConnectManger {
    /**
     * The type constants are matched with equals against mDeviceType in connectDevice, isConnected
     * and disconnectNow, so a value outside these five takes none of the type branches.
     */
    public static final java.lang.String DEVICE_JIN_YI = "JIN_YI";
    //聚利
    public static final java.lang.String DEVICE_JU_LI = "JU_LI";
    //艾特斯
    public static final java.lang.String DEVICE_AI_TE_SI = "AI_TE_SI";
    public static final java.lang.String DEVICE_WAN_JI = "WAN_JI";
    public static final java.lang.String DEVICE_NEW_ENCRYPT_JIN_YI = "NEW_ENCRYPT_JIN_YI";
    /**
     * Created lazily by getDeviceConnectManger and kept for the life of the process.
     */
    private static ObuConnectManger sDeviceConnectManger;
    private Context mContext;
    /**
     * Empty until setDeviceType is called. With an empty type, connectDevice reports
     * NEED_CHOOSE_OBU_TYPE and isConnected returns false.
     */
    private String mDeviceType = "";
    /**
     * Set true when a connect attempt starts. It is set false once the SDK connect call returns,
     * in the connectFail helper, or when connectDevice finds the link already up.
     */
    private boolean mIsScanning = false;
    private ObuInterface mObuInterface;                   //金易
    private OBUManager mOBUManager;                      //聚利
    /**
     * The reader from the most recent successful connect of any type. The fast paths check its
     * concrete class, so a reader left from another type is never reused.
     */
    private ObuReader mObuReader;
    private ArtcObuHandler mArtObuHandler;               //艾特斯
    private GVObuSDK mGVObuSDK;


    /**
     * Set true by the SDK's OnBleConnect callback and reset before each polling connect. The
     * polling loop accepts it as an alternative signal to isConnected.
     */
    private boolean mYueObuConnect = false;


    /**
     * Chooses between the callback-driven connect (true) and the 25-second polling connect (false)
     * for NEW_ENCRYPT_JIN_YI.
     */
    private static final boolean GV_ASYNC_CONNECT = true;

    /**
     * Holds the callback of the latest async NEW_ENCRYPT_JIN_YI connect. The SDK's
     * BleConnectCallback has no other way to reach the caller, so it must be set before
     * mGVObuSDK.connect().
     */
    private BluetoothConnectCallback mGvCallback;
    private  wjOBU mWjOBU;

    /**
     * The Context from the first call is the one kept; contexts passed on later calls are ignored.
     * The null check is not synchronized.
     */
    public static ObuConnectManger getDeviceConnectManger(final Context context) {
        if (sDeviceConnectManger == null) {
            sDeviceConnectManger = new ObuConnectManger(context);
        }
        return sDeviceConnectManger;
    }

    /**
     * Builds every SDK object at once, whatever device type is chosen later.
     */
    protected ObuConnectManger(final Context context) {
        this.mContext = context;
        initObuInterface();
    }

    /**
     * The SDK objects are created in a fixed order inside one try block. If one constructor or
     * initialize call throws, the objects after it stay null and key_init_fail is tracked. A later
     * connect for one of those types then throws inside its own try and ends in connectFail.
     */
    private void initObuInterface() {
        try {
            mObuInterface = new ObuInterface(mContext);
            mObuInterface.initialize();
            mOBUManager = new OBUManager(mContext);
            mArtObuHandler = new ArtcObuHandler(mContext);
            mArtObuHandler.initialize();
            mWjOBU=wjOBU.getInstance();
            mGVObuSDK = new GVObuSDK();
            mGVObuSDK.initialize(mContext);
            // This listener is registered once and drives the async NEW_ENCRYPT_JIN_YI connect.
            // Each of its results is delivered to mGvCallback.
            mGVObuSDK.setBleConnectCallback(new BleConnectCallback() {
                @Override
                public void OnBleConnect() {
                    try {
                        trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_jinyi_new_end", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set before the isConnected check so the polling connect also sees the event.
                    mYueObuConnect = true;
                    // Reader creation and authDev run through AsyncTaskUtils rather than inline in
                    // the SDK callback. If the SDK reports connect but isConnected is false, the
                    // attempt is reported as NOT_FOUND.
                    if (mGVObuSDK.isConnected()) {
                        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mObuReader = new JinYNewObuReader(mContext, mGVObuSDK);
                                    setReader(mObuReader);
                                    // On auth failure, authDev has already reported to
                                    // mGvCallback, so the method only returns here.
                                    if (!authDev(mGvCallback)) {
                                        return;
                                    }
                                    mGvCallback.connectSuccess();
                                } catch (Exception e) {
                                    connectFail(mGvCallback);
                                }
                            }
                        });
                    } else {
                        // The connectFail helper posts NOT_FOUND to the UI thread and clears
                        // mIsScanning.
                        connectFail(mGvCallback);
                    }
                }

                @Override
                public void OnBleConnectFail(ConnectStatus connectStatus) {
                    try {
                        trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_jinyi_new_end", -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Defaults used when connectStatus is null. In that case the message becomes
                    // "status:-22" with no device name.
                    String str = "";
                    int code = -22;
                    String deviceName = "";
                    if (connectStatus != null) {
                        code = connectStatus.ordinal();
                        str = ConnectStatus.toName(connectStatus);
                        // The device name is only looked up for statuses other than CONNECT_IDLE
                        // and SCAN_TIMEOUT. For a status named "X" with ordinal 3 on device
                        // "OBU1", the message is "Xstatus:3&name:OBU1".
                        if (code != ConnectStatus.CONNECT_IDLE.ordinal() && code != ConnectStatus.SCAN_TIMEOUT.ordinal()) {
                            BluetoothDevice bluetoothDevice = mGVObuSDK.getConnectDevice();
                            if (bluetoothDevice != null) {
                                deviceName = bluetoothDevice.getName();
                            }
                        }
                    }
                    // Every SDK failure maps to the status for code -3, with the SDK detail
                    // carried in its message field.
                    ObuReader.ConnectStatus connectStatus1 = ObuReader.ConnectStatus.getByCode(-3);
                    String message = str + "status:" + String.valueOf(code);
                    if (!TextUtils.isEmpty(deviceName)) {
                        message += "&name:" + deviceName;
                    }
                    connectStatus1.message = message;
                    try {
                        trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_jinyi_new_fail_model", String.valueOf(code) + "-" + Build.MODEL);
                        if (!TextUtils.isEmpty(deviceName)) {
                            trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_jinyi_new_fail_name", deviceName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Delivered on the thread the SDK callback runs on, not posted to the UI
                    // thread.
                    mGvCallback.connectFail(connectStatus1);
                }

                @Override
                public void OnBleDisconnect() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            trackEvent("etc_data", "label_obu_blue_sdk", "key_init_fail", e.getMessage());
        }
    }

    /*
    断开连接
     */
    public void disConnect() {
        // Returns at once. The SDK disconnect runs in disconnectNow through AsyncTaskUtils.
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                disconnectNow();
            }
        });
    }

    /**
     * Disconnects the current type's SDK on the calling thread.
     */
    protected void disconnectNow() {
                // Only the SDK for the current mDeviceType is disconnected. mObuReader and the
                // reader in EtcObuConfiguration are left as they are.
                try {
                    if (DEVICE_JIN_YI.equals(mDeviceType)) {
                        if (mObuInterface != null) {
                            mObuInterface.disconnectDevice();
                        }
                    } else if (DEVICE_JU_LI.equals(mDeviceType)) {
                        if (mOBUManager != null) {
                            mOBUManager.disconnectDevice();
                        }
                    } else if (DEVICE_AI_TE_SI.equals(mDeviceType)) {
                        if (mArtObuHandler != null) {
                            mArtObuHandler.disconnectDevice();
                        }
                    }else if (DEVICE_WAN_JI.equals(mDeviceType)) {
                        if (mWjOBU != null) {
                            mWjOBU.disconnectDevice();
                        }
                    } else if (DEVICE_NEW_ENCRYPT_JIN_YI.equals(mDeviceType)) {
                        // A live link is closed with disConnectDevice. Otherwise disConnect is
                        // called, covering the state where connect was requested but the link is
                        // not up.
                        if (mGVObuSDK != null) {
                            if (mGVObuSDK.isConnected()) {
                                mGVObuSDK.disConnectDevice();

                            } else {
                                mGVObuSDK.disConnect();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are not rethrown; each type tracks its own event key with the
                    // exception message.
                    e.printStackTrace();
                    if (DEVICE_JIN_YI.equals(mDeviceType)) {
                                            trackEvent("etc_data", "label_obu_blue_sdk", "key_disconnect_qian_fail_0426", e.getMessage());
                    } else if (DEVICE_JU_LI.equals(mDeviceType)) {
                        trackEvent("etc_data", "label_obu_blue_sdk", "key_disconnect_san_qin_fail", e.getMessage());
                    } else if (DEVICE_AI_TE_SI.equals(mDeviceType)) {
                        trackEvent("etc_data", "label_obu_blue_sdk", "key_disconnect_yue_fail_0316", e.getMessage());
                    }else if (DEVICE_WAN_JI.equals(mDeviceType)) {
                        trackEvent("etc_data", "label_obu_blue_sdk", "key_disconnect_wan_ji_fail", e.getMessage());
                    } else if (DEVICE_NEW_ENCRYPT_JIN_YI.equals(mDeviceType)) {
                        trackEvent("etc_data", "label_obu_blue_sdk", "key_disconnect_new_jy_fail", e.getMessage());
                    }
                }
    }

    /**
     * May hold a reader from an earlier type or an earlier connection, or null if no connect has
     * succeeded.
     */
    public ObuReader getObuReader() {
        return mObuReader;
    }

    //设备设定
    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public String getDeviceType() {
        return mDeviceType;
    }


    /**
     * A link that is up is reported through connectSuccess without reconnecting. isConnected
     * returns false when the current reader's authCode is nonzero, which sends that case into the
     * connect routines, where the fast paths retry auth.
     */
    public void connectDevice(BluetoothConnectCallback blueCallback) {

        // isConnected also tracks a status event on most paths, so each connectDevice call can log
        // one event.
        if (!isConnected()) {
            mIsScanning = true;
            // This return leaves mIsScanning true, and startScan is not called.
            if (TextUtils.isEmpty(mDeviceType)) {
                blueCallback.connectFail(ObuReader.ConnectStatus.NEED_CHOOSE_OBU_TYPE);
                return;
            }
            // Each branch only dispatches async work, so control reaches startScan right away. A
            // non-empty type outside the five constants dispatches nothing but still reaches
            // startScan.
            if (DEVICE_JIN_YI.equals(mDeviceType)) {//金易
                connectJinYiDevice(blueCallback);
            } else if (DEVICE_JU_LI.equals(mDeviceType)) {
                connectJuLiDevice(blueCallback);
            } else if (DEVICE_AI_TE_SI.equals(mDeviceType)) {
                connectAiSiTeDevice(blueCallback);
            } else if (DEVICE_WAN_JI.equals(mDeviceType)) {
                connectAldaRiaDevice(blueCallback);
            } else if (DEVICE_NEW_ENCRYPT_JIN_YI.equals(mDeviceType)) {
                connectNewEncryptJinYiDevice(blueCallback);
            }
            LogUtils.i("connect start");
            // Called on the caller's thread after the attempt is dispatched, so it normally comes
            // before connectSuccess or connectFail.
            blueCallback.startScan();
        } else {
            // Already connected and authenticated, so no scan or reconnect is started.
            mIsScanning = false;
            blueCallback.connectSuccess();
        }
    }

    /**
     * Used for exceptions and failures without a more specific status. It always reports NOT_FOUND
     * and always posts to the UI thread, unlike the direct connectFail calls in the connect
     * routines.
     */
    private void connectFail(final BluetoothConnectCallback blueCallback) {
        mIsScanning = false;

        UIUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                blueCallback.connectFail(ObuReader.ConnectStatus.NOT_FOUND);
            }
        });

    }

    private void connectJuLiDevice(final BluetoothConnectCallback blueCallback) {
        // Connects the JU_LI device with OBUManager. The OBUManager connectDevice call blocks,
        // which is why it runs through AsyncTaskUtils.
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fast path: the link is still up, but the existing JuLiObuReader has a
                    // nonzero authCode, so only auth is retried.
                    if (mObuReader != null && mObuReader.authCode != 0 && mOBUManager != null && mOBUManager.isConnected() && mObuReader instanceof JuLiObuReader) {
                        if (!authDev(blueCallback)) {
                            return;
                        }
                        blueCallback.connectSuccess();
                        return;
                    }
                    // Any old link is dropped and the published reader cleared before a new
                    // connect, so a failed attempt leaves no stale reader in EtcObuConfiguration.
                    mOBUManager.disconnectDevice();
                    setReader(null);

                    LogUtils.d("connectJuLiDevice  start ");
                    // Service code 0 means connected. Any other code ends in the NOT_FOUND failure
                    // below, and the code itself goes only into the tracked events.
                    ServiceStatus serviceStatus = mOBUManager.connectDevice();

                    Log.e("juliTag", "connectDevice==" + serviceStatus.getServiceCode());

                    Log.e("juliTag", "serviceInfo==" + serviceStatus.getServiceCode());

                    // The blocking connect has returned, so scanning is over whatever the result.
                    mIsScanning = false;

                    LogUtils.d("connectJuLiDevice" + serviceStatus.getServiceInfo());

                    try {
                        if (serviceStatus.getServiceCode()!=0) {
                            trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_san_qin_s_0214", serviceStatus.getServiceInfo());
                            if (serviceStatus.getServiceCode()!=0) {
                                trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_san_qin_model", serviceStatus.getServiceCode() + "-" + Build.MODEL);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_san_qin_0214", serviceStatus.getServiceCode());


                    // On success, the service info string becomes the reader's id code before the
                    // reader is published.
                    if (serviceStatus.getServiceCode() == 0) {
                        LogUtils.i("connectJuLiDevice suc");
                        JuLiObuReader juLiObuReader =
                                new JuLiObuReader(mContext, mOBUManager);
                        // 写入一些数据

                        juLiObuReader.setIdCode(serviceStatus.getServiceInfo());
                        mObuReader = juLiObuReader;

                        LogUtils.d(mObuReader);
                        // The reader is only published if the type is still JU_LI, because
                        // mDeviceType may have changed while the connect was blocking.
                        if (DEVICE_JU_LI.equals(mDeviceType)) {
                            setReader(mObuReader);
                        }
                        if (!authDev(blueCallback)) {
                            return;
                        }
                        LogUtils.d(mObuReader == null ? "null" : mObuReader);
                        blueCallback.connectSuccess();
                    } else {

                        // A nonzero code is reported as NOT_FOUND; the code is not passed on.
                        connectFail(blueCallback);
                    }
                } catch (Exception e) {
                    // The tracked value is "444" followed by the exception message, for example
                    // "444timeout".
                    connectFail(blueCallback);
                    e.printStackTrace();
                    java.lang.String event = "444" + e.getMessage();

                    trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_san_qin_0214", event);
                }
            }
        });
    }

    /**
     * Requires mObuReader to be non-null. Returns true when intAuthDev returns 0. On failure it
     * returns false only after it has itself called blueCallback.connectFail, so callers just
     * return.
     */
    private boolean authDev(BluetoothConnectCallback blueCallback) {
        if (mObuReader.intAuthDev() == 0) {

        } else {
            // The config value controls what an auth failure does: "true", empty or null blocks
            // the connection, and any other value such as "false" lets the connection go on as if
            // auth had passed.
            java.lang.String open = EtcObuConfiguration.getObuConfigInstance().getParamValue("etc_force_check_auth");
    
            if ("true".equals(open) || TextUtils.isEmpty(open)) {
                // JinYiObuReader failures use AUTH_YMM_FAIL with a prefixed copy of the reader's
                // error text. They fall back to AUTH_FAIL when that text is empty.
                if (mObuReader  instanceof  JinYiObuReader) {
                    if (TextUtils.isEmpty(mObuReader.getAuthErr())) {
                        blueCallback.connectFail(ObuReader.ConnectStatus.AUTH_FAIL);
                    } else {
                        java.lang.String errMsgYMM  = "acme设备认证失败=" + mObuReader.getAuthErr();
                        ObuReader.ConnectStatus connectStatus  = ObuReader.ConnectStatus.AUTH_YMM_FAIL;
                        connectStatus.setMessage(errMsgYMM);
                        blueCallback.connectFail(connectStatus);
                    }
                } else {
                    // Other reader types always report AUTH_FAIL, with a message only when the
                    // reader gives error text.
                    ObuReader.ConnectStatus connectStatus = ObuReader.ConnectStatus.AUTH_FAIL;
                    if (!TextUtils.isEmpty(mObuReader.getAuthErr())) {
                        connectStatus.setMessage("设备认证失败:" + mObuReader.getAuthErr());
                    }
                    blueCallback.connectFail(connectStatus);
                }
                return false;
            }
        }
        // Also reached when auth failed but the config value turns enforcement off.
        return true;
    }

    /**
     * 连接金易OBU设备
     */
    private void connectJinYiDevice(final BluetoothConnectCallback blueCallback) {
        // Connects the JIN_YI device with ObuInterface. Connection counts as up only at
        // SERVICES_DISCOVERED, which is the same test isConnected uses.
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fast path: the link is still up and the existing JinYiObuReader failed
                    // auth earlier, so only auth is retried.
                    if (mObuReader != null && mObuReader.authCode != 0 && mObuInterface != null && mObuInterface.getConnectStatus() == etc.obu.data.ConnectStatus.SERVICES_DISCOVERED && mObuReader instanceof JinYiObuReader) {
                        if (!authDev(blueCallback)) {
                            return;
                        }
                        blueCallback.connectSuccess();
                        return;
                    }
                    // The published reader is cleared before the blocking connect so consumers do
                    // not keep using the old one.
                    setReader(null);

                    // Scans and connects; blocks until the link is ready or fails.
                    etc.obu.data.ServiceStatus serviceStatus = mObuInterface.connectDevice();
                    // Scanning is cleared once connectDevice returns, before the result is
                    // checked.
                    mIsScanning = false;
                    if (serviceStatus.getServiceCode() != 0) {
                        // A nonzero code reports CONNECT_FAIL directly on this thread rather than
                        // through the connectFail helper.
                        blueCallback.connectFail(ObuReader.ConnectStatus.CONNECT_FAIL);
                        return;
                    }
                    // A new reader is created for every full connect and replaces any earlier one.
                    mObuReader = new JinYiObuReader(mContext, mObuInterface);
                    setReader(mObuReader);
                    trackEvent("etc_data", "oub_connect", "OBU_connect_success", 1);
                    if (!authDev(blueCallback)) {
                        return;
                    }
                    blueCallback.connectSuccess();
                } catch (Exception e) {
                    // Exceptions report NOT_FOUND on the UI thread and track "444" plus the
                    // exception message.
                    connectFail(blueCallback);
                    e.printStackTrace();
                    java.lang.String event = "444" + e.getMessage();

                    trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_qian_0426", event);
                }
            }
        });
    }

    /**
     * Checks the link of the current type and tracks the result as an analytics event, so each
     * call has that side effect.
     */
    public boolean isConnected() {
        // Starts as true and is overwritten in every branch. The unknown-type branch sets it to
        // false.
        boolean mConnectStatus = true;
        java.lang.String event = "true";

        if (DEVICE_JIN_YI.equals(mDeviceType)) {
            mConnectStatus = mObuInterface != null && mObuInterface.getConnectStatus() == etc.obu.data.ConnectStatus.SERVICES_DISCOVERED;
            if (!mConnectStatus) {
                event = "false";
            }
            if (mObuInterface != null) {
                event = event + String.valueOf(mObuInterface.getConnectStatus().ordinal());
            }
            // A live link whose reader has a nonzero authCode counts as not connected. This return
            // skips the tracking call.
            if (mObuReader != null && mConnectStatus && mObuReader.authCode != 0) {
                return false;
            }
            // The event value joins the boolean word and the status ordinal. For example, a
            // disconnected device at ordinal 2 gives "false2".
            trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_status_qian_0426", event);

        } else if (DEVICE_JU_LI.equals(mDeviceType)) {
            mConnectStatus = mOBUManager != null && mOBUManager.isConnected();

            Log.e("juliTag", "Status==" + mConnectStatus);
            if (!mConnectStatus) {
                event = "false";
            }
            if (mObuReader != null && mConnectStatus && mObuReader.authCode != 0) {
                return false;
            }
            trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_status_san_qin", event);
        } else if (DEVICE_AI_TE_SI.equals(mDeviceType)) {
            // For AI_TE_SI only the handler's status decides. The reader's authCode is not
            // consulted here.
            mConnectStatus = mArtObuHandler != null && mArtObuHandler.getConnectStatus().equals((com.lanritor.bean.ConnectStatus.SERVICES_DISCOVERED));
            if (!mConnectStatus) {
                event = "false";
            }
            if (mArtObuHandler != null) {
                AppLog.log("isConnected", "Status==" + String.valueOf(mArtObuHandler.getConnectStatus().ordinal()));
                event = event + String.valueOf(mArtObuHandler.getConnectStatus().ordinal());

            }
            trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_status_yue_0316", event);
        } else if (DEVICE_WAN_JI.equals(mDeviceType)) {
            // For WAN_JI, ServiceCode 0 from getConnectStatus means connected, the same test the
            // WAN_JI fast path uses.
            mConnectStatus = mWjOBU!= null && mWjOBU.getConnectStatus().ServiceCode==0;
            if (!mConnectStatus) {
                event = "false";
            }
            if (mWjOBU!= null) {
                Log.e("aldariaTag", "Status==" + mWjOBU.getConnectStatus().ServiceCode);

                event = event + mWjOBU.getConnectStatus().ServiceCode;

            }
            if (mObuReader != null && mConnectStatus && mObuReader.authCode != 0) {
                return false;
            }
            trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_status_wan_ji", event);
        } else if (DEVICE_NEW_ENCRYPT_JIN_YI.equals(mDeviceType)) {
            // Only the SDK's isConnected is used here; mYueObuConnect is not consulted.
            mConnectStatus = mGVObuSDK != null && mGVObuSDK.isConnected();
            if (mObuReader != null && mConnectStatus && mObuReader.authCode != 0) {
                return false;
            }
            // The tracked value is "false" when disconnected and "true" otherwise.
            trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_status_new_jy", !mConnectStatus ? "false" : event);

        } else {
            // Reached for an empty or unrecognised type.
            mConnectStatus = false;
            AppLog.log("isConnected", " =false=");
        }

        return mConnectStatus;
    }

    /**
     * Read by callers to learn whether a connect attempt is still in progress.
     */
    public boolean isScanning() {

        return mIsScanning;
    }

    /**
     * Connects the AI_TE_SI device with ArtcObuHandler. Unlike the other types, a successful
     * connect here does not call authDev.
     */
    private void connectAiSiTeDevice(final BluetoothConnectCallback blueCallback) {
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // The previous link is always dropped first; there is no fast path for this
                    // type.
                    mArtObuHandler.disconnectDevice();
                    setReader(null);

                    com.lanritor.bean.ServiceStatus serviceStatus = mArtObuHandler.connectDevice();

                    mIsScanning = false;
                    LogUtils.i("connectJinYiDevice start" + serviceStatus.getServiceInfo() + "----" + serviceStatus.getServiceCode());

                    // Code 0 means connected. Other codes are turned into a reader status with
                    // ObuReader.ConnectStatus.getByCode.
                    int serviceCode = serviceStatus.getServiceCode();
                    if (serviceCode != 0) {
                        try {
                            trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_yue_model", serviceCode + "-" + Build.MODEL);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_yue_0316", serviceCode);

                    // On success, AiSiTeObuReader wraps the handler and is published at once.
                    if (serviceCode == 0) {
                        LogUtils.i("connectJinYiDevice suc");
                        mObuReader = new AiSiTeObuReader(mContext, mArtObuHandler);
                        setReader(mObuReader);
                        LogUtils.d(mObuReader == null ? "null" : mObuReader);

                        blueCallback.connectSuccess();
                    } else {
                        if (serviceCode == ObuReader.ConnectStatus.NOT_SUPPORT.getCode()) {
                            int infoCode = serviceStatus.getServiceCode();
                            if (infoCode == 0) {
                                LogUtils.i("connectJinYiDevice suc");
                                mObuReader = new AiSiTeObuReader(mContext, mArtObuHandler);
                                setReader(mObuReader);
                                LogUtils.d(mObuReader == null ? "null" : mObuReader);
                                blueCallback.connectSuccess();
                            } else {
                                blueCallback.connectFail(ObuReader.ConnectStatus.getByCode(infoCode));
                            }
                        } else {
                            // The SDK's own code is passed through, so the caller sees a status
                            // specific to the failure rather than NOT_FOUND.
                            blueCallback.connectFail(ObuReader.ConnectStatus.getByCode(serviceCode));
                        }
                    }
                } catch (Exception e) {
                    java.lang.String event = "444" + e.getMessage();
                    trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_yue_0316", event);
                    connectFail(blueCallback);

                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Publishes the reader, or null to clear it, in the shared EtcObuConfiguration. Consumers of
     * the reader go through that object rather than through this class.
     */
    public void setReader(final CardReaderDevice readerDevice) {
        EtcObuConfiguration.getObuConfigInstance().setReaderObu(readerDevice);
    }

    /**
     * Forwards to EtcObuConfiguration. Values given here include ints, strings, and code plus
     * device model strings.
     */
    public void trackEvent(java.lang.String category, java.lang.String label//事件标签
            , java.lang.String key //事件关键字 这三个字用来定义具体的事件
            , Object values //key 事件携带的参数
    ) {
        EtcObuConfiguration.getObuConfigInstance().trackEventObu(category, label, key, values);
    }


    /**
     * Connects the WAN_JI device with the wjOBU singleton. It follows the JIN_YI flow: fast auth
     * retry, a blocking connect, then reader creation and authDev.
     */
    private void connectAldaRiaDevice(final BluetoothConnectCallback blueCallback) {
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fast path: the WAN_JI link is still up (code 0), but the existing
                    // AldaRiaObuReader failed auth earlier, so only auth is retried.
                    if (mObuReader != null && mObuReader.authCode != 0 && mWjOBU != null && mWjOBU.getConnectStatus().ServiceCode == 0 && mObuReader instanceof AldaRiaObuReader) {
                        if (!authDev(blueCallback)) {
                            return;
                        }
                        blueCallback.connectSuccess();
                        return;

                    }
                    // The old reader is unpublished before reconnecting, and the previous link is
                    // not closed first.
                    setReader(null);

                    // Blocks until the SDK returns a status. ServiceCode 0 is success; ServiceInfo
                    // is only logged.
                    aldaria.etc.obu.common.ServiceStatus serviceStatus = mWjOBU.connectDevice(mContext);
                    try {
                        if (serviceStatus.ServiceCode != 0) {
                            trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_wan_ji_model", serviceStatus.ServiceCode + "-" + Build.MODEL);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_wan_ji", serviceStatus.ServiceCode);

                    Log.e("aldariaTag", "connectDevice==" + serviceStatus.ServiceCode);


                    mIsScanning = false;
                    LogUtils.i("connectAldaRiaDevice start" + serviceStatus.ServiceInfo + "----" + serviceStatus.ServiceCode);

                    int serviceCode = serviceStatus.ServiceCode;

                    // The new AldaRiaObuReader is published before authDev, so it stays published
                    // even when auth fails.
                    if (serviceCode == 0) {
                        LogUtils.i("connectAldaRiaDevice suc");
                        mObuReader = new AldaRiaObuReader(mContext, mWjOBU);
                        setReader(mObuReader);
                        LogUtils.d(mObuReader == null ? "null" : mObuReader);
                        if (!authDev(blueCallback)) {
                            return;
                        }
                        blueCallback.connectSuccess();
                    } else {
                        // A nonzero code is mapped with getByCode, as in the AI_TE_SI path.
                        blueCallback.connectFail(ObuReader.ConnectStatus.getByCode(serviceCode));
                    }
                } catch (Exception e) {
                    java.lang.String event = "444" + e.getMessage();
                    trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_wan_ji", event);
                    connectFail(blueCallback);

                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Used by the polling connect between status checks.
     */
    private void delayMs(long x) {
        try {
            // An interrupt only ends this one sleep early and is printed; the caller's loop keeps
            // running.
            Thread.sleep(x);
        } catch (InterruptedException e) {
            // 处理中断异常
            e.printStackTrace();
        }
    }

    /**
     * The constant is fixed in this class, so the choice is made when the code is built, not at
     * run time.
     */
    private void connectNewEncryptJinYiDevice(final BluetoothConnectCallback blueCallback) {
        if (GV_ASYNC_CONNECT) {
            connectJinYiYueObuDeviceASync(blueCallback);
        } else {
            connectJinYiYueObuDeviceSync(blueCallback);
        }

    }

    /**
     * 连接艺月新加密OBU设备
     */
    private void connectJinYiYueObuDeviceSync(final BluetoothConnectCallback blueCallback) {
        // Polling variant: starts the SDK connect and checks every 500 ms for up to 25 seconds,
        // about 50 checks, for either isConnected or the OnBleConnect flag.
        AsyncTaskUtils.executeRunnableAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mObuReader != null && mObuReader.authCode != 0 && mGVObuSDK != null && mGVObuSDK.isConnected() && mObuReader instanceof JinYNewObuReader) {
                        if (!authDev(blueCallback)) {
                            return;
                        }
                        blueCallback.connectSuccess();
                        return;
                    }
                    setReader(null);
                    // Reset before connect so that an OnBleConnect from an earlier attempt cannot
                    // end this loop early.
                    mYueObuConnect = false;
                    // Only starts the connection; the result arrives through the SDK state and the
                    // BleConnectCallback.
                    mGVObuSDK.connect();
                    long nowTime = System.currentTimeMillis();


                    // The loop checks elapsed wall-clock time, so each pass takes at least the 500
                    // ms delay plus the time the check itself takes.
                    while (System.currentTimeMillis() - nowTime < 25 * 1000) {
                        delayMs(500);
                        if (mGVObuSDK.isConnected() || mYueObuConnect) {
                            mObuReader = new JinYNewObuReader(mContext, mGVObuSDK);
                            setReader(mObuReader);
                            if (!authDev(blueCallback)) {
                                return;
                            }
                            blueCallback.connectSuccess();
                            trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_jinyi_new_success", 100);
                            return;
                        }
                    }
                    // One last check after the 25-second window, so a connect that lands during
                    // the final delay is still accepted.
                    if (mGVObuSDK.isConnected() || mYueObuConnect) {
                        mObuReader = new JinYNewObuReader(mContext, mGVObuSDK);
                        setReader(mObuReader);
                        if (!authDev(blueCallback)) {
                            return;
                        }
                        blueCallback.connectSuccess();

                        trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_jinyi_new_success", 100);
                    } else {
                        // On timeout the SDK's current status is reported under code -3, with a
                        // message such as "Xstatus:4" built from its name and ordinal.
                        ConnectStatus connectStatus = mGVObuSDK.getConnectStatus();
                        java.lang.String statusValue = String.valueOf(connectStatus.ordinal());
                        java.lang.String statusValue1 = ConnectStatus.toName(connectStatus);
                        int errCode = -3;
                        // getByCode(-3) is the same status object the async failure path fills,
                        // and its message field is overwritten on each failure.
                        ObuReader.ConnectStatus connectStatus1 = ObuReader.ConnectStatus.getByCode(errCode);
                        java.lang.String message = statusValue1 + "status:" + statusValue;
                        connectStatus1.message = message;
                        try {
                            trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_jinyi_new_fail", statusValue);
                            trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_jinyi_new_fail_model", statusValue + "-" + Build.MODEL);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        blueCallback.connectFail(connectStatus1);
                    }
                } catch (Exception e) {
                    connectFail(blueCallback);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 连接艺月新加密OBU设备
     */
    private void connectJinYiYueObuDeviceASync(final BluetoothConnectCallback blueCallback) {
        // Callback-driven variant: this method only starts the connect, and OnBleConnect or
        // OnBleConnectFail in initObuInterface finishes the work.
        try {
            // Stored before connect is called so the SDK callbacks deliver results to this caller.
            // A later call replaces it.
            mGvCallback = blueCallback;
            // Fast path: the link is up but the existing JinYNewObuReader has a nonzero authCode,
            // so only authDev runs, through AsyncTaskUtils. connect is not called again.
            if (mObuReader != null && mObuReader.authCode != 0 && mGVObuSDK != null && mGVObuSDK.isConnected() && mObuReader instanceof JinYNewObuReader) {
                AsyncTaskUtils.executeRunnableAsync(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!authDev(blueCallback)) {
                                return;
                            }
                            blueCallback.connectSuccess();
                        } catch (Exception e) {
                            connectFail(blueCallback);
                            return;
                        }
                    }
                });
                return;
            }
            // The published reader is cleared first. A new JinYNewObuReader is only created in
            // OnBleConnect.
            setReader(null);
            // Unlike the polling variant, mYueObuConnect is not reset here.
            mGVObuSDK.connect();


            try {
                trackEvent("etc_data", "label_obu_blue_sdk", "key_connect_jinyi_new_begin", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            // Covers exceptions raised while starting the connect, such as mGVObuSDK being null
            // after a failed init. It reports NOT_FOUND on the UI thread.
            connectFail(blueCallback);
            e.printStackTrace();
        }
    }
}
