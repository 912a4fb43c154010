/*
 * Drives a Bluetooth LE link to one chosen device and moves command packets over it, as a single
 * shared instance. Three step machines do the work: BleConnectFlow scans, connects, discovers the
 * service, enables notifications and sends a handshake; BleCmdFlow builds a packet from
 * OBUManager.strCmd and strApdu and sends its pieces on a timer; BleApduFlow splits APDULIST into
 * commands and runs them one after another through BleCmdFlow. Scan and GATT callbacks, the timer
 * task and callbackResult re-enter these machines by naming the step they expect. One timer slot
 * is shared, and nTypeTimer decides whether a tick means scan timeout, connect retry, resend or
 * receive timeout. Outcomes are written into static status fields of OBUManager by callbackResult.
 */
package com.solnorix.etcobureader.jlobu.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solnorix.etcobureader.jlobu.message.MessageBean;
import com.solnorix.etcobureader.jlobu.message.MessageBuilder;
import com.solnorix.etcobureader.jlobu.message.PackageBean;
import com.solnorix.etcobureader.jlobu.operation.Parsing;
import com.solnorix.etcobureader.jlobu.service.OBUManager;
import com.solnorix.etcobureader.jlobu.util.BluetoothHelper;
import com.solnorix.etcobureader.jlobu.util.EncodingUtil;
import com.solnorix.etcobureader.jlobu.util.Lg;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Only one instance exists, made by getInstance, so every field here is shared by the flows, the
 * Android callbacks and the Timer thread.
 */
public class MainConnect {
    private static final String tag = MainConnect.class.getSimpleName();
    private Context context;
    private BluetoothGatt mBluetoothGatt = null;
    /**
     * Set in onServicesDiscovered to the last characteristic of the service that has
     * PROPERTY_WRITE; every outgoing write in send2Bt goes through it.
     */
    private static BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothDevice device = null;
    /**
     * Becomes true only when the service was found and has at least one notify characteristic;
     * sendQpp drops data while it is false, and STEP_CHARACTERISTIC reads it.
     */
    private boolean isQppInitialize = false;
    private boolean isConnecting = false;

    // 建立连接状态
    public static final int STATE_CONNECTED = 0x101;
    public static final int STATE_CONNECTING = 0x102;
    public static final int STATE_DISCONNECT = 0x103;
    public static final int STATE_BUSY = 0x0002;
    public static final int OPERATION_TIMEOUT = 0x104;
    public static final int UNKNOWN_EXCEPTION = 0x105;
    /**
     * Current step of BleCmdFlow; static, so it is shared with code that drives the command flow
     * from outside.
     */
    public static int s_nStepCmd;
    /**
     * Service 的UUID
     */
    public final static String uuidService = "0000fee9-0000-1000-8000-00805f9b34fb";
    /**
     * Desa的UUID
     */
    private final static String UUIDDes = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Notify-capable characteristics collected during service discovery; notifyCharaIndex is the
     * index of the next one to enable, moved forward by each enable in the descriptor-write chain.
     */
    private static ArrayList<BluetoothGattCharacteristic> arrayNtfCharList = new ArrayList<>();
    private static byte notifyCharaIndex = 0;
    /**
     * True while the handshake of STEP_SEND runs; StartTimer then uses a 500 ms first delay and
     * 800 ms period for sends instead of the caller's value.
     */
    public boolean isConnectTy = false;
    /**
     * Read before an APDU batch starts and before a disconnect is reported; cleared when the link
     * drops.
     */
    public boolean canUse = false;
    public int s_nStepConnect;
    public int s_nStepMuchApdu;
    /**
     * Commands still to send in the current APDU batch; BleApduFlow fills it and removes the head
     * as each command is started.
     */
    public List<String> cmdList;
    public int nCmdCount = 0;
    public int nCmdNum = 0;
    public int nCmdCountRecv = 0;
    public StringBuilder strResult;
    private String rev = "";
    private static MainConnect instance;
    private SendPack sendPak;
    /**
     * The single timer slot; StartTimer always cancels whatever runs here before scheduling, so
     * only one timeout is ever active.
     */
    private Timer timerConnect = null;
    private TimerTask taskConnect = null;

    /**
     * Used as both first delay and period of the connect timer, so each tick after a connect
     * attempt is one retry decision.
     */
    public static int TIMEOUT_CONNECT = 5000;

    public static int nIsShakehand = 0;
    public static int nIsCheckLast = 0;
    public static int nCurrDataLen = 0;
    /**
     * lastTime and currTime are stamped on send, on write completion and on receipt;
     * onBleReceiveData logs their difference as the reply time t1.
     */
    public static long time_send_start = 0;
    public static long time_send_suces = 0L;
    public static long time_recv_resp = 0L;
    public static long time_recv_data = 0L;
    public static long lastTime = 0;
    public static long currTime = 0;

    /**
     * Connect steps come in pairs: the plain step starts an action, and the matching _DID step is
     * entered when its callback arrives. Step 99 is the failure step.
     */
    public final int STEP_SCANBLE = 0;
    public final int STEP_SCANBLE_DID = 1;
    public final int STEP_CONNECTPERIPHERAL = 2;
    public final int STEP_CONNECTPERIPHERAL_DID = 3;
    public final int STEP_SERVICE = 4;
    public final int STEP_SERVICE_DID = 5;
    public final int STEP_CHARACTERISTIC = 6;
    public final int STEP_CHARACTERISTIC_DID = 7;
    public final int STEP_SEND = 8;
    public final int STEP_SEND_DID = 9;
    public final int TIMEOUT_BLESCAN = 3000;
    /**
     * Changes the command sent after the handshake, adds a business RSCTL before each packet, and
     * makes BleCmdFlow poll with STEP_CMD_5 instead of waiting on a receive timer.
     */
    public static boolean newProtocol = false;
    /**
     * BleApduFlow reuses STEP_CMD_2 and STEP_CMD_3 as its own steps, which share the values 1 and
     * 2 with STEP_APDU_2 and STEP_APDU_3.
     */
    public static final int STEP_APDU_1 = 0;
    public static final int STEP_APDU_2 = 1;
    public static final int STEP_APDU_3 = 2;
    /**
     * Steps of BleCmdFlow; 8, 9 and 10 are end steps that stop the timer and report an error or a
     * timeout.
     */
    public static final int STEP_CMD_1 = 0;
    public static final int STEP_CMD_2 = 1;
    public static final int STEP_CMD_3 = 2;
    public static final int STEP_CMD_4 = 3;
    public static final int STEP_CMD_5 = 4;
    public static final int STEP_CMD_6 = 5;
    public static final int STEP_CMD_ERROR = 8;
    public static final int STEP_CMD_SEND_TIMEOUT = 9;
    public static final int STEP_CMD_RECV_TIMEOUT = 10;
    // handler
    private List<Handler> UIhandlers = new ArrayList<Handler>();
    ///读卡pp的版本号信息
    public static String deviceSoftVersion = "";
    public static String deviceHardVersion = "";
    private int nCountRerecv = 0;
    private final int MAXNUMRERECV = 3;
    /**
     * Reset at scan start, at scan success and at the first connect; with three retries at 5000
     * ms, the fourth connect-timer tick, about 20 s after the first attempt, gives up.
     */
    private int nCountReConnect = 0;
    private final int MAXNUMRECONNECT = 3;

    private final int TYPE_TIMER_CONNECT = 0;
    private final int TYPE_TIMER_SCAN = 1;
    private final int TYPE_TIMER_SEND = 2;
    private final int TYPE_TIMER_RECV = 3;
    private int nTypeTimer = TYPE_TIMER_CONNECT;
    /**
     * Values written into OBUManager.nBleConnectResult: 1 connected, 2 scan timeout (also used
     * when the first connect never answered), 3 connect timeout.
     */
    private final int CONNECT_RESULT_SCAN_TIMEOUT = 2;

    private final int CONNECT_RESULT_SUCCESS = 1;
    private final int CONNECT_RESULT_INIT = 0;
    private final int CONNECT_RESULT_FAIL = 3;
    public boolean isConnected = false;
    /**
     * The packet being sent, shared between BleCmdFlow, which builds and advances it, and the
     * timer task, which writes its current piece.
     */
    public static PackageBean currentPack = null;

    /**
     * Input of BleApduFlow; after conversion to bytes, byte 0 is the command count and each
     * command follows as one length byte plus that many bytes.
     */
    public static String APDULIST = "";
    /**
     * The scan callback posts what 1 here, so the connect flow goes on in this Handler's Looper
     * thread rather than inside the scan callback; a late message does nothing once the flow has
     * left STEP_SCANBLE_DID.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.e("tag", "handleMessage");
            switch (msg.what){
                case 1:
                    Log.e("tag", "1111111111111111111111");
                    BleConnectFlow(0, STEP_SCANBLE_DID);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * One task class serves every timer; its action is picked by nTypeTimer, which StartTimer sets
     * before scheduling. It runs on the Timer's own thread.
     */
    private class MyBleConnectTask extends TimerTask {
        public void run() {
            // Scan timeout: stop scanning, record result 2 and force the connect flow into failure
            // step 99.
            if (nTypeTimer == TYPE_TIMER_SCAN) {
                BluetoothHelper.stopLeScan(callbackblescan);
                EndTimer();
                OBUManager.nBleConnectResult = CONNECT_RESULT_SCAN_TIMEOUT;// 扫描超时
                BleConnectFlow(1, 99);
            } else if (nTypeTimer == TYPE_TIMER_CONNECT) {

                if (nCountReConnect >= MAXNUMRECONNECT) {
                    Lg.e(tag, "连接超时，重试结束！ ");
                    EndTimer();
                    isConnectTy = false;

                    // Still waiting at STEP_CONNECTPERIPHERAL_DID with isConnectFirst 2 means the
                    // very first connectGatt never reported a connection, which is reported as
                    // result 2 rather than 3.
                    if (s_nStepConnect == STEP_CONNECTPERIPHERAL_DID && OBUManager.isConnectFirst == 2) {
                        OBUManager.nBleConnectResult = 2;// 扫描超时
                    } else {
                        OBUManager.nBleConnectResult = 3;// 连接超时
                    }
                    BleConnectFlow(1, 99);
                } else {
                    Lg.e(tag, "连接超时，重试！ ");
                    nCountReConnect++;
                    // A retry re-enters STEP_CONNECTPERIPHERAL, which starts a fresh 5000 ms timer
                    // and a new connectGatt.
                    BleConnectFlow(1, STEP_CONNECTPERIPHERAL);
                }
            } else if (nTypeTimer == TYPE_TIMER_SEND) {

                // Each send tick either ends the resend cycle with STEP_CMD_SEND_TIMEOUT once
                // currentPack.isMAX() returns true, or writes the current piece again and records
                // its RSCTL on SendPack.
                if (currentPack.isMAX()) {
                    Log.e(tag, "重发结束");
                    EndTimer();
                    BleCmdFlow(1, STEP_CMD_SEND_TIMEOUT);
                } else {
                    Log.e(tag, "开始发送---第" + currentPack.getTimes() + "次");
                    MainConnect.getInstance().sendQpp(EncodingUtil.hex2byte2(currentPack.getMessage(currentPack.getCurrentPak())));
                    SendPack.getInstance().setRsctl(currentPack.getItem(currentPack.getCurrentPak()).getRSCTL());
                    SendPack.getInstance().setLastRsctl(currentPack.getItem(currentPack.getCurrentPak()).getRSCTL());
                    currentPack.addCount();
                    currentPack.isFinish();
                }
            } else if (nTypeTimer == TYPE_TIMER_RECV) {
                // Ending the timer first makes the receive timer fire only once before
                // STEP_CMD_RECV_TIMEOUT is reported.
                EndTimer();
                BleCmdFlow(1, STEP_CMD_RECV_TIMEOUT);
            }
        }
    }

    /**
     * Replaces any running timer. Send timers start at once and repeat every `second` ms, except
     * in the handshake (500 ms, then every 800 ms); other types first fire after `second` ms and
     * repeat with that period. StartTimer(300, TYPE_TIMER_SEND) thus writes at 0, 300, 600 ms
     * until stopped. Returns 0 when scheduled.
     */
    public int StartTimer(int second, int nTypeTimerTmp) {
        EndTimer();
        taskConnect = new MyBleConnectTask();
        timerConnect = new Timer();
        nTypeTimer = nTypeTimerTmp;
        if (taskConnect.scheduledExecutionTime() < 1) {
            if (nTypeTimerTmp == TYPE_TIMER_SEND) {
                if (isConnectTy) {
                    timerConnect.schedule(taskConnect, 500, 800);

                } else {
                    timerConnect.schedule(taskConnect, 0, second);
                }
            } else {
                timerConnect.schedule(taskConnect, second, second);
            }
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * May be called with no timer running; both references are nulled so the next StartTimer
     * builds a new Timer, since a cancelled Timer cannot schedule again.
     */
    private int EndTimer() {
        if (taskConnect != null)
            taskConnect.cancel();
        taskConnect = null;
        if (timerConnect != null) {
            timerConnect.cancel();
            timerConnect.purge();
        }
        timerConnect = null;
        return 0;
    }

    /**
     * Resets the retry count and closes the current GATT client; the field keeps the closed object
     * until the next connectGatt replaces it.
     */
    public void InitBluetoothGatt() {
        nCountReConnect = 0;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();// 关闭连接
        }
    }

    public void clearDevice() {
    }

    /**
     * Outcome of the last command in an APDU batch, 0 for a reply and 1 for a timeout;
     * callbackResult sets it before it re-enters BleApduFlow at STEP_APDU_3.
     */
    private int apdu_result = 0;

    /**
     * A non-zero nXuHao forces the flow to step nCmd; with zero, the call only acts if the flow is
     * already at nCmd, so a callback meant for a step the flow has left is ignored.
     */
    public void BleConnectFlow(int nXuHao, int nCmd) {

        if (nXuHao != 0) {
            s_nStepConnect = nCmd;
        }

        if (nCmd != s_nStepConnect) {
            return;
        }

        // 无需等待的步骤直接进入下一步，其余步骤等待回调或定时器
        while (true) {
            boolean again = false;
            switch (s_nStepConnect) {
                case STEP_SCANBLE:
                {

                    // Any earlier GATT client is closed before a new scan, so the connect step
                    // starts without an open client.
                    nCountReConnect = 0;// 重新连接计数初始化
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.close();// 关闭连接
                    }

                    // Scanning and its 3000 ms timer run together: a match leads through mHandler
                    // to STEP_SCANBLE_DID, a timeout leads to step 99. The scan timer is only
                    // replaced when STEP_CONNECTPERIPHERAL starts the connect timer.
                    BluetoothHelper.startLeScan(callbackblescan);
                    StartTimer(TIMEOUT_BLESCAN, TYPE_TIMER_SCAN);
                    s_nStepConnect = STEP_SCANBLE_DID;

                }
                break;
                case STEP_SCANBLE_DID:

                    s_nStepConnect = STEP_CONNECTPERIPHERAL;
                    nCountReConnect = 0;// 重新连接计数初始化

                    again = true;
                    break;
                case STEP_CONNECTPERIPHERAL:
                    {

                        // The connect timer starts before connectGatt and keeps running through
                        // service discovery, so a stalled connect or discovery also ends in a
                        // retry or failure.
                        StartTimer(TIMEOUT_CONNECT, TYPE_TIMER_CONNECT);

                        Lg.e(tag, "正在连接 " + device.getName() + " [" + device.toString() + "]");

                        // isConnectFirst selects the connect call. With 1, the first connectGatt
                        // is made and the value moves to 2. With 3, set after a successful
                        // connection, or any other value, the previous client is closed and a
                        // new GATT client is created.
                        if (OBUManager.isConnectFirst == 1) {

                            nCountReConnect = 0;// 重新连接计数初始化
                            OBUManager.isConnectFirst = 2;
                            // The false argument asks Android for a direct connection rather than
                            // a background auto-connect.
                            mBluetoothGatt = device.connectGatt(context, false,
                                    blueGattCB);
                            Lg.e(tag, "第一次连接connectGatt ");

                        } else if (OBUManager.isConnectFirst == 3) {
                            if (mBluetoothGatt != null) {
                                mBluetoothGatt.close();
                            }
                            mBluetoothGatt = device.connectGatt(context, false,
                                    blueGattCB);
                            Lg.e(tag, "连接connect()");

                        } else {

                            if (mBluetoothGatt != null) {
                                mBluetoothGatt.close();
                            }
                            mBluetoothGatt = device.connectGatt(context, false,
                                    blueGattCB);
                            Lg.e(tag, "连接connectGatt() ");
                        }

                    }

                    // Waits here until onConnectionStateChange reports STATE_CONNECTED or the
                    // connect timer fires.
                    s_nStepConnect = STEP_CONNECTPERIPHERAL_DID;
                    break;

                case STEP_CONNECTPERIPHERAL_DID:

                    // Clears MessageBuilder.lastRsctl for the new link and sets isConnectFirst to
                    // 3, so later connect attempts close the old client first.
                    MessageBuilder.lastRsctl = "";
                    OBUManager.isConnectFirst = 3;

                    s_nStepConnect = STEP_SERVICE;
                    again = true;
                    break;
                case STEP_SERVICE:

                    // Waits at STEP_SERVICE_DID; onServicesDiscovered only moves on when a notify
                    // characteristic was found, otherwise the still-running connect timer decides.
                    mBluetoothGatt.discoverServices();// 连接服务

                    s_nStepConnect = STEP_SERVICE_DID;
                    break;
                case STEP_SERVICE_DID:

                    s_nStepConnect = STEP_CHARACTERISTIC;
                    again = true;
                    break;

                case STEP_CHARACTERISTIC:

                    // Without a ready service the loop goes straight back to
                    // STEP_CONNECTPERIPHERAL and connects again at once.
                    if (isQppInitialized()) {

                        s_nStepConnect = STEP_SEND;
                        Lg.e(tag, "Qpp 初始化成功");
                    } else {

                        s_nStepConnect = STEP_CONNECTPERIPHERAL;

                        Lg.e(tag, "Qpp 初始化失败");

                    }
                    again = true;
                    break;

                // Handshake: command and APDU fields are set before BleCmdFlow reads them in
                // STEP_CMD_1; the connect flow then waits at STEP_SEND_DID.
                case STEP_SEND:
                    try {
                        isConnectTy = true;
                        nIsShakehand = 1;
                        OBUManager.strCmd = "0000";
                        OBUManager.strApdu = "FF";
                        BleCmdFlow(1, STEP_CMD_1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    s_nStepConnect = STEP_SEND_DID;
                    break;
                // Ends the handshake state and sends the first real command, whose APDU depends on
                // newProtocol.
                case STEP_SEND_DID:

                    EndTimer();
                    isConnectTy = false;
                    nIsShakehand = 0;

                    OBUManager.strCmd = "A001";
                    if (!newProtocol) {
                        OBUManager.strApdu = "00A40000021001";
                    } else {
                        OBUManager.strApdu = "0012000000";
                    }

                    BleCmdFlow(1, STEP_CMD_1);
                    break;

                // Failure returns at once, reporting BACK_CONN_TIMEOUT (4) with nIsConnect 0,
                // which marks OBUManager as not connected.
                case 99:// 连接失败，

                    EndTimer();
                    isConnectTy = false;
                    nIsShakehand = 0;
                    if (OBUManager.nBleConnectResult == 2) {
                        device.getName();
                        device.getAddress();
                    }

                    callbackResult(0, 4, "", "");
                    return;
                default:
                    break;
            }

            if (again) {
                continue;
            } else {
                return;
            }
        }
    }

    /**
     * Codes for callbackResult; BleCmdFlow passes them as the literals 1, 3 and 6, and BleApduFlow
     * passes 5 for a lost link.
     */
    private static final int BACK_RECV_OBU_CMD = 1;
    private static final int BACK_CONN_SUCCESS = 2;
    private static final int BACK_TRANS_TIMEOUT = 3;
    private static final int BACK_CONN_TIMEOUT = 4;
    private static final int BACK_DISCONNECT = 5;
    private static final int BACK_ERROR = 6;

    /**
     * nIsConnect tells where a result comes from: 0 during connection, 1 inside an APDU batch, any
     * other value outside both. Batch results go back into BleApduFlow at STEP_APDU_3 with
     * apdu_result; other results only update OBUManager's readCardFlag, connectStatus and
     * nBleConnectResult.
     */
    public void callbackResult(int nIsConnect, int connectResult, String strErr,
                               String strResult) {
        switch (connectResult) {
            case BACK_RECV_OBU_CMD:

                // A reply during the connection phase marks the link usable: readCardFlag true,
                // connectStatus 1, nBleConnectResult 1.
                if (nIsConnect == 0) {
                    OBUManager.readCardFlag = true;
                    OBUManager.connectStatus = 1;
                    OBUManager.nBleConnectResult = 1;
                } else if (nIsConnect == 1) {
                    apdu_result = 0;
                    BleApduFlow(1, STEP_APDU_3);

                } else {
                    OBUManager.readCardFlag = true;
                    OBUManager.connectStatus = 1;
                }
                break;

            case BACK_CONN_SUCCESS:

                OBUManager.readCardFlag = true;
                OBUManager.connectStatus = 1;
                OBUManager.nBleConnectResult = 1;
                break;
            case BACK_TRANS_TIMEOUT:

                if (nIsConnect == 0) {
                    OBUManager.readCardFlag = false;
                    OBUManager.connectStatus = 2;
                } else if (nIsConnect == 1) {
                    apdu_result = 1;
                    BleApduFlow(1, STEP_APDU_3);

                } else {

                    OBUManager.readCardFlag = false;
                    OBUManager.connectStatus = 2;
                }
                break;
            case BACK_CONN_TIMEOUT:

                OBUManager.readCardFlag = false;
                OBUManager.connectStatus = 2;
                break;
            case BACK_DISCONNECT:

                OBUManager.readCardFlag = false;
                OBUManager.connectStatus = 2;
                break;
            case BACK_ERROR:
                // With nIsConnect 0 an error sets the same values as a successful connection; in
                // every other context it marks the link not usable.
                if (nIsConnect == 0) {
                    OBUManager.readCardFlag = true;
                    OBUManager.connectStatus = 1;
                    OBUManager.nBleConnectResult = 1;
                } else//error
                {
                    OBUManager.readCardFlag = false;
                    OBUManager.connectStatus = 2;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the instance on first call; the constructor is private, so this is the only way to
     * get one.
     */
    public static MainConnect getInstance() {

        if (instance == null) {

            instance = new MainConnect();

        }

        return instance;
    }

    private MainConnect() {
    }

    /**
     * Keeps the first Context given; later calls leave it unchanged.
     */
    public void Initialize(Context context) {
        if (getInstance().context == null) {
            getInstance().context = context;
        }
    }

    /**
     * Connects directly without the step flow; Initialize and setDevice must come first. The
     * callbacks of blueGattCB still re-enter BleConnectFlow, which acts only if the flow is at the
     * matching step.
     */
    public void connect() {
        if (context == null) {
            Lg.e(tag, "连接失败：未进行初始化");
            return;
        } else if (device == null) {
            Lg.e(tag, "连接失败：设备为空");
            return;
        }

        Lg.e(tag, "正在连接 " + device.getName() + " [" + device.toString() + "]");
        isConnecting = true;
        mBluetoothGatt = device.connectGatt(context, false, blueGattCB);
        Lg.e(tag, "连接完成");
    }

    /**
     * Only disconnects; the client is closed in onConnectionStateChange when STATE_DISCONNECTED
     * arrives. The flags are reset in finally, so they also reset when disconnect throws.
     */
    public void close() {
        try {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
            }
            Lg.e(tag, "Connnect closed.");
        } catch (Exception e) {
            Lg.e(tag, "Close failed -> " + e.getMessage());
        } finally {
            isQppInitialize = false;
            isConnecting = false;
        }

    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Data is dropped without notice until service discovery has set isQppInitialize.
     */
    public void sendQpp(byte[] data) {
        if (isQppInitialize && null != data) {
            send2Bt(data);
        }
    }

    public void sendQpp(PackageBean pak) throws Exception {

    }

    /**
     * Timestamps the send and writes through the shared writeCharacteristic on the instance's GATT
     * client; completion is reported in onCharacteristicWrite.
     */
    private static void send2Bt(byte[] result) {
        if (null == result) {
            Log.e(tag, "Send failed. The content is null.");
        } else {
            Log.e(tag, "发送 ---> " + EncodingUtil.bytesToHexString(result));
            lastTime = currTime = System.currentTimeMillis();

            writeCharacteristic.setValue(result);
            getInstance().mBluetoothGatt.writeCharacteristic(writeCharacteristic);
        }
    }

    public boolean isQppInitialized() {
        return isQppInitialize;
    }

    /**
     * True from connect() until service discovery finds a notify characteristic or close() runs.
     */
    public boolean isConnecting() {
        if (isConnecting) {
            Lg.e(tag, "连接中 ");
        } else {
            Lg.e(tag, "连接断了 ");
        }
        return isConnecting;
    }

    public String getDeviceName() {
        if (null == device) {
            return "unknown";
        }

        return device.getName();
    }


    /**
     * 注册一个ＵＩhandler
     *
     * @param handler
     */
    public static void registUiHandler(Handler handler) {
        // Handlers are compared with equals, so one handler is registered only once.
        boolean isExist = false;
        for (Handler uihandler : getInstance().UIhandlers) {
            if (uihandler.equals(handler)) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            getInstance().UIhandlers.add(handler);
        }
    }

    /**
     * 取消注册一个已有ＵＩhandler
     *
     * @param handler
     */
    public static void unregistUiHandler(Handler handler) {
        getInstance().UIhandlers.remove(handler);
    }

    /**
     * 向UIhandler发送消息Message
     *
     * @param what
     */
    void notifyUiHandler(int what) {
        // Every registered handler gets the same empty message; null entries are removed during
        // the loop.
        if (!UIhandlers.isEmpty()) {
            // 以下循环通过handler向UI发来要实时显示内容
            for (int i = 0; i < UIhandlers.size(); i++) {
                if (null != UIhandlers.get(i)) {
                    UIhandlers.get(i).sendEmptyMessage(what);
                } else {
                    UIhandlers.remove(i);
                    i--;// 该处若未减一将会出现超出异常
                }
            }
        }
    }

    /**
     * Only devices with a name are considered, and only the one equal to the chosen device stops
     * the scan and posts message 1 to mHandler.
     */
    private BluetoothAdapter.LeScanCallback callbackblescan = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice deviceTmp, int i, byte[] bytes) {
            if (deviceTmp.getName() != null) {
                Log.e("test", "连接设备 : deviceTmp.getName() = " + deviceTmp.getName());
                if (deviceTmp.equals(device)) {
                    BluetoothHelper.stopLeScan(callbackblescan);
                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessage(message);
                }
            }
        }
    };

    private BluetoothGattCallback blueGattCB = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {

            Lg.d(tag, "onConnectionStateChange : " + status + "  newState : "
                    + newState);

            // A connection moves the flow on only if it is waiting at STEP_CONNECTPERIPHERAL_DID.
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                BleConnectFlow(0, STEP_CONNECTPERIPHERAL_DID);

                isConnected = true;
                Lg.e(tag, "onConnectionStateChange: STATE_CONNECTED");

            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {


                Lg.e(tag, "onConnectionStateChange: STATE_DISCONNECTED");
                isConnected = false;

                // A lost link is reported only once the link was marked usable; the client is
                // closed each time, and canUse is cleared afterwards.
                if (canUse) {
                    callbackResult(2, BACK_DISCONNECT, "", "");
                }

                mBluetoothGatt.close();
                canUse = false;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Lg.e(tag, "onServicesDiscovered");

            // The service is looked up by uuidService; a missing service list or service leaves
            // isQppInitialize false and the flow waiting.
            List<BluetoothGattService> gattServices = gatt.getServices();
            BluetoothGattService mService = gatt.getService(UUID.fromString(uuidService));
            if (null == gattServices) {
                Log.e(tag, "Qpp service not found");
                isQppInitialize = false;
            } else if (null == mService) {
                Log.e(tag, "Qpp service not found");
                isQppInitialize = false;
            }else {
                List<BluetoothGattCharacteristic> gattCharacteristics = mService.getCharacteristics();

                // Every notify-capable characteristic is added to arrayNtfCharList; when several
                // can be written, the last one wins writeCharacteristic.
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    //获得该characteristic支持的属性
                    int charaProp = characteristic.getProperties();
                    //判断该characteristic是否支持notify属性
                    if ((charaProp
                            & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                        Log.e(tag, "通知开启UUID：" + characteristic.getUuid());
                        arrayNtfCharList.add(characteristic);
                    }

                    //判断该characteristic是否支持write属性
                    if ((charaProp
                            & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                        writeCharacteristic = characteristic;
                        Log.e(tag, "记录写UUID:" + characteristic.getUuid());
                    }
                }


                if (arrayNtfCharList.size() < 1) {
                    isQppInitialize = false;
                } else {
                    isQppInitialize = true;

                    // Only the first notification is enabled here; each further one is requested
                    // from onDescriptorWrite, since Android handles one GATT request at a time.
                    // The handshake starts right after, while that chain goes on.
                    setCharacteristicNotification(gatt, arrayNtfCharList.get(notifyCharaIndex++), true);
                    BleConnectFlow(0, STEP_SERVICE_DID);
                    isConnecting = false;



                }

            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Lg.d(tag, "onCharacteristicChanged");

            byte[] revbyte = characteristic.getValue();

            onBleReceiveData(gatt,revbyte);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Lg.d(tag, "onDescriptorWrite");

            // Each finished descriptor write enables the next notify characteristic until the list
            // is done.
            setQppNextNotify(gatt, true);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Lg.d(tag, "onCharacteristicWrite");

            currTime = System.currentTimeMillis();
            lastTime = currTime;

            // Status 0 is GATT_SUCCESS; any other value is only logged, and the send timer decides
            // whether the piece goes out again.
            if (status != 0) {
                Lg.d(tag, "Send failed!!!!");
            }
        }
    };

    /**
     * Builds a packet from OBUManager.strCmd and strApdu, sends its pieces on the send timer, then
     * waits for the reply or a timeout; entry rules match BleConnectFlow.
     */
    public void BleCmdFlow(int nXuHao, int nCmd) {

        if (nXuHao != 0) {
            s_nStepCmd = nCmd;
        }
        if (nCmd != s_nStepCmd) {
            return;
        }
        while (true) {
            boolean again = false;
            switch (s_nStepCmd) {
                case STEP_CMD_1://发数据
                    //发送数据
                    lastTime = currTime = System.currentTimeMillis();
                    try {
                        // With newProtocol a business RSCTL is added before the packet is built.
                        if (newProtocol) {
                            MessageBuilder.addBusinessRsctl();
                        }
                        currentPack = MessageBuilder.create(OBUManager.strCmd, OBUManager.strApdu);
                    } catch (Exception e) {
                        e.printStackTrace();
                        s_nStepCmd = STEP_CMD_ERROR;
                        again = true;
                        break;
                    }

                    s_nStepCmd = STEP_CMD_2;
                    again = true;
                    break;

                case STEP_CMD_2:
                    // The first piece goes out from the timer task; the flow then waits at
                    // STEP_CMD_3 until it is called with that step.
                    StartTimer(300, TYPE_TIMER_SEND);
                    s_nStepCmd = STEP_CMD_3;

                    break;
                case STEP_CMD_3:
                    // After the last piece, newProtocol goes on to poll with STEP_CMD_5, the old
                    // protocol waits 1000 ms for a reply before STEP_CMD_RECV_TIMEOUT; otherwise
                    // the next piece is selected and the 300 ms send timer restarts.
                    if (!currentPack.hasNext()) {
                        if (newProtocol) {
                            s_nStepCmd = STEP_CMD_5;
                            again = true;
                        } else {

                            EndTimer();
                            StartTimer(1000, TYPE_TIMER_RECV);

                        }
                    } else {//没发完，再唤醒入口
                        currentPack.next();
                        EndTimer();
                        StartTimer(300, TYPE_TIMER_SEND);
                    }
                    break;

                // Reports OBUManager.RecData as a received reply (code 1) in the context given by
                // OBUManager.isConnectFlow.
                case STEP_CMD_4://接收完成

                    lastTime = currTime = System.currentTimeMillis();
                    EndTimer();
                    callbackResult(OBUManager.isConnectFlow, 1, OBUManager.strCmd, OBUManager.RecData);//发卡读等

                    break;
                case STEP_CMD_5:
                    EndTimer();
                    ///发送指令后再次唤醒，读取返回结果///////
                    try {
                        // The reply is requested with a new packet whose command is "AA" followed
                        // by MessageBuilder.sCurPack and whose APDU is empty.
                        currentPack = MessageBuilder.create("AA" + MessageBuilder.sCurPack, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    StartTimer(300, TYPE_TIMER_SEND);

                    break;
                case STEP_CMD_6:
                    EndTimer();
                    break;
                case STEP_CMD_ERROR:
                    EndTimer();
                    callbackResult(OBUManager.isConnectFlow, 6, "读卡失败", "");
                    break;
                // A send timeout and a receive timeout both report code 3, BACK_TRANS_TIMEOUT.
                case STEP_CMD_SEND_TIMEOUT:
                    EndTimer();
                    callbackResult(OBUManager.isConnectFlow, 3, "", "");
                    break;
                case STEP_CMD_RECV_TIMEOUT:
                    EndTimer();
                    callbackResult(OBUManager.isConnectFlow, 3, "", "");
                    break;
            }

            if (again) {
                continue;
            } else {
                return;
            }
        }
    }

    /**
     * Enables notification locally, then writes ENABLE_NOTIFICATION_VALUE to the characteristic's
     * descriptor named by UUIDDes. Returns the writeDescriptor result, false for a null client or
     * a missing descriptor, and true after a caught NullPointerException or
     * IllegalArgumentException.
     */
    private static boolean setCharacteristicNotification(BluetoothGatt gatt,
                                                         BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (gatt == null) {
            return false;
        }

        gatt.setCharacteristicNotification(characteristic, enabled);

        try {
            BluetoothGattDescriptor clientConfig = characteristic
                    .getDescriptor(UUID.fromString(UUIDDes));
            if (clientConfig != null) {

                clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                return gatt.writeDescriptor(clientConfig);
            } else {
                Log.e(tag, "descriptor is null");
                return false;
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Ends the chain when the index reaches the list size. With three notify characteristics:
     * discovery enables index 0, the first descriptor write enables 1, the second enables 2, and
     * the third finds index 3 equal to size 3 and returns true.
     */
    public static boolean setQppNextNotify(BluetoothGatt gatt, boolean enabled) {
        if (notifyCharaIndex == arrayNtfCharList.size()) {
            return true;
        }

        BluetoothGattCharacteristic curChara = arrayNtfCharList.get(notifyCharaIndex++);
        return setCharacteristicNotification(gatt, curChara, enabled);
    }

    /**
     * Converts the notification to a hex string, logs the time since the last send, write or
     * receipt, and passes it to MessageBuilder.disable. A parse exception drops the frame; a
     * MessageBean hands its DATA to Parsing, a PackageBean hands its assembled content to Parsing
     * and then resets MessageBuilder's package state.
     */
    public void onBleReceiveData(BluetoothGatt gatt, byte[] revbyte) {

        rev = EncodingUtil.bytesToHexString(revbyte);
        Log.e(tag, "接收  <--- " + rev);

        currTime = System.currentTimeMillis();
        long t1 = currTime - lastTime;
        lastTime = currTime;

        Lg.i("MessageBuilder", "应答时间t1=" + t1);

        Object result = null;
        try {
            result = MessageBuilder.disable(rev);

        } catch (Exception e) {
            Log.e(tag, "解析异常，收到的数据不正确" + rev);
            e.printStackTrace();
            return;
        }
        if (null == result) {
            Log.e(tag, "disable failed. result == null");
        } else {
            Log.e(tag, "obj=" + result);

            Object obj = null;
            if (result instanceof MessageBean) {
                obj = (MessageBean) result;

                try {
                    Parsing.getInstance().receive(((MessageBean) obj).getDATA());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (result instanceof PackageBean) {
                obj = (PackageBean) result;

                try {
                    Parsing.getInstance().receive(((PackageBean) obj).getReal());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MessageBuilder.resetPakBean();
            }
        }
    }

    /**
     * Runs a batch of commands: step 0 parses APDULIST, STEP_CMD_2 sends the next command,
     * STEP_CMD_3 collects its result as fed back by callbackResult.
     */
    public void BleApduFlow(int nXuHao, int nCmd) {

        if (nXuHao != 0) {
            s_nStepMuchApdu = nCmd;
        }

        if (nCmd != s_nStepMuchApdu) {
            return;
        }

        while (true) {
            boolean again = false;
            switch (s_nStepMuchApdu) {
                case 0:

                    /////////发送apdu////////////////

                    if (!MainConnect.getInstance().canUse) {

                        callbackResult(OBUManager.isConnectFlow, 5, "", "");

                        return;
                    }
                    // Worked example: bytes 2, 3, a, b, c, 2, d, e give two commands: length 3 at
                    // index 1 takes bytes 2 to 4, then i is 5, length 2 takes bytes 6 and 7, and i
                    // ends at 8.
                    byte[] apdulist = EncodingUtil.StringToBytes(APDULIST);
                    nCmdCount = 0;
                    nCmdNum = apdulist[0];
                    nCmdCountRecv = 0;
                    strResult = new StringBuilder();
                    cmdList = new ArrayList<>();
                    // 格式：条数，然后每条为 长度 + 内容
                    int i = 1;
                    while (nCmdCount < nCmdNum) {
                        byte nAplen = apdulist[i++];

                        String curApdu = EncodingUtil.BytesToString(apdulist, i, nAplen);

                        i += nAplen;
                        cmdList.add(curApdu);

                        nCmdCount++;
                    }

                    s_nStepMuchApdu = STEP_CMD_2;

                    again = true;
                    break;
                case STEP_CMD_2:///2
                    // The step is set to STEP_CMD_3 before BleCmdFlow runs, so a result that comes
                    // back through callbackResult finds the flow at the matching step.
                    if (MainConnect.getInstance().cmdList.isEmpty()) {
                        s_nStepMuchApdu = STEP_CMD_3;

                        again = true;
                    } else {
                        s_nStepMuchApdu = STEP_CMD_3;
                        OBUManager.strApdu = MainConnect.getInstance().cmdList.get(0);
                        BleCmdFlow(1, STEP_CMD_1);

                        MainConnect.getInstance().cmdList.remove(0);
                    }
                    break;
                case STEP_CMD_3:///3
                    // Replies are appended in order; after the last one the result is the hex
                    // reply count, passed through EncodingUtil.addzero, followed by all replies,
                    // while OBUManager.RecData gets the replies alone.
                    if (apdu_result == 0) {
                        nCmdCountRecv++;
                        strResult.append(OBUManager.RecData);
                        Log.e(tag, "strResult=" + strResult.toString());
                        if (MainConnect.getInstance().cmdList.isEmpty()) {

                            String result = EncodingUtil.addzero(Integer.toHexString(nCmdCountRecv), 1)
                                    + strResult.toString();
                            OBUManager.isConnectFlow = 2;
                            OBUManager.RecData = strResult.toString();

                            callbackResult(OBUManager.isConnectFlow, 1, OBUManager.strCmd, result);
                        } else {

                            s_nStepMuchApdu = STEP_CMD_2;

                            again = true;
                        }
                    } else {

                        // A timed-out command ends the batch; the rest of cmdList is not sent, and
                        // code 3 with isConnectFlow 2 marks the link as not usable.
                        OBUManager.isConnectFlow = 2;
                        callbackResult(OBUManager.isConnectFlow, 3, "", "");
                    }

                    break;
            }

            if (again) {
                continue;
            } else {
                return;
            }
        }
    }

}
