/*
 * Gives callers blocking versions of the asynchronous BleManager operations. Each public operation
 * resets a shared result field and its done flag, starts a scan or send whose callbacks fill them
 * in, then polls the flag on the calling thread until it is set or a fixed limit passes. The
 * calling thread is held up to 25 s for a scan and up to 2 s for a command. Because all commands
 * share commandResult and commandDone, operations must be issued one at a time.
 */
package com.dratetia.bleapi;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.dratetia.bleapi.ble.FrameBuilder;
import com.dratetia.bleapi.ble.HexUtil;
import com.dratetia.bleapi.model.ServiceStatus;

public class BleClient {
    /**
     * Starts as code -1 with an empty message. That placeholder is what awaitScanResult returns,
     * with the timeout text added, if no callback fires in time.
     */
    private ServiceStatus scanResult = new ServiceStatus(-1, "");
    /**
     * Set by whichever scan or connect callback finishes first; awaitScanResult polls it every 100
     * ms.
     */
    public boolean scanDone = false;

    private boolean pending;
    /**
     * Filled by the response callbacks of sendIcc, sendEsam, readSerialNumber and handshake, then
     * read by awaitCommandResult once commandDone is set.
     */
    public ServiceStatus commandResult = new ServiceStatus(-1, "");
    public boolean commandDone = false;
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    private static BleClient instance;

    /**
     * Creates the shared instance on the first call and returns the same object afterwards.
     */
    public static BleClient getInstance() {
        if (instance == null) {
            instance = new BleClient();
        }
        return instance;
    }

    public BleClient() {
        super();

    }

    /*
    扫描并连接名称含 ETC 的设备
     */
    public ServiceStatus scanForDevice() {

        // Reset before scanning so a result or done flag left by an earlier scan is not returned
        // at once.
        scanResult = new ServiceStatus(-1, "");
        scanDone = false;

        ScanCallback2<String> scanCallback = new ScanCallback2<String>() {
            @Override
            public void onDeviceFound(BluetoothDevice device, int rssi) {
                String name = device.getName();
                String macAdr = device.getAddress();
                // Matches any device whose upper-cased name contains "ETC". BleManager stops
                // passing on found devices once a connect is under way, so later matches do not
                // start a second connection.
                if (device.getName().toUpperCase().contains("ETC")) {
                    // 调用连接
                    BleManager.getInstance().connect(device, new ConnectCallback() {
                        @Override
                        public void onConnected() {
                            scanResult = ServiceStatus.successWithMessage("", "连接成功");
                            // 通知外层连接结束
                            scanDone = true;
                        }

                        @Override
                        public void onConnectFailed(String error) {
                            scanResult = ServiceStatus.failure("连接失败");
                            scanDone = true;

                        }
                    }, new DisconnectCallback() {
                        @Override
                        public void onDisconnected() {
                            // Disconnect also becomes a scan failure, but that only reaches the
                            // caller if awaitScanResult has not already returned.
                            BleManager.getInstance().disconnect();
                            //通知扫描外层结束
                            scanResult = ServiceStatus.failure("断开连接");
                            scanDone = true;

                        }
                    });
                }

            }

            @Override
            public void onScanTimeout() {
                // 通知外层扫描结束
                scanResult = ServiceStatus.failure("扫描超时");
                scanDone = true;
            }
        };

        // The scan runs for 20 s while the wait below lasts 25 s. This leaves 5 s for a connection
        // started near the end of the scan to report back.
        BleManager.getInstance().startScan(20, scanCallback);

        return awaitScanResult("扫描超时");
    }

    /**
     * Polls scanDone every 100 ms for up to 25000 ms. An interrupt is logged and polling goes on.
     * On timeout, the message becomes error_msg followed by 25000.
     */
    private ServiceStatus awaitScanResult(String error_msg) {
        long startTime = System.currentTimeMillis();
        boolean timedOut = false;
        int maxScanMsec = 25000;
        while (true) {
            // 检查是否超时
            if (System.currentTimeMillis() - startTime >= maxScanMsec) {
                timedOut = true;
                break;
            }
            try {
                if (scanDone) {
                    break; // 扫描结束后退出循环
                }
                Thread.sleep(100); // 等待一段时间再重试
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        // 超时则在结果中写入错误信息
        if (timedOut)
            scanResult.setMessage(error_msg + maxScanMsec);

        return scanResult;
    }

    /*
    检查连接状态
     */
    public boolean isConnected() {
        // isBusy is true for any manager status other than 0 and 1, so any such status counts as
        // connected here.
        return BleManager.getInstance().isBusy();
    }


    /*
    断开连接
     */
    public void disconnect() {

        BleManager.getInstance().disconnect();
        return;
    }

    /*
    IC卡透传
     */
    public ServiceStatus sendIcc(String commandStr) {

        this.pending = false;
        this.commandResult = new ServiceStatus(-1, "");
        this.commandDone = false;
        // The ICC and ESAM calls differ only in the first byte given to FrameBuilder (0xa3 here,
        // 0xa8 for ESAM) and in the timeout text.
        byte[] frame = FrameBuilder.build((byte) 0xa3, (byte) 0, HexUtil.hexToBytes(commandStr));
        BleManager.getInstance().send(frame, 0, new CommandCallback<String>(), new ResponseCallback<String>() {
            @Override
            public void onData(byte[] data) {

                String result = HexUtil.bytesToHex(data);
                // A reply of 18 or more hex characters (9 bytes) succeeds with its first 18
                // characters dropped. A 24-character reply, for example, yields its last 6.
                // Shorter or null replies fail, with the raw hex as info.
                if (result != null && result.length() >= 18)
                    commandResult = ServiceStatus.success(result.substring(18));
                else
                    commandResult = ServiceStatus.failureWithInfo("失败", result);
                commandDone = true;
            }

            @Override
            public void onTimeout() {
                commandResult = ServiceStatus.failure("指令发送超时");
                commandDone = true;
            }
        });
        String error_msg = "ICC透传超时";
        return awaitCommandResult(error_msg);


    }

    /**
     * Polls commandDone every 10 ms for up to 2000 ms. On timeout it returns whatever
     * commandResult then holds, normally the -1 placeholder, with its message set to error_msg
     * followed by 2000.
     */
    private ServiceStatus awaitCommandResult(String error_msg) {
        long startTime = System.currentTimeMillis();
        boolean timedOut = false;
        int maxWtMsec = 2000; //ms
        while (true) {
            // 检查是否超时
            if (System.currentTimeMillis() - startTime >= maxWtMsec) {
                timedOut = true;
                break;
            }
            try {
                if (commandDone) {
                    break; // 收到结果后退出循环
                }
                Thread.sleep(10); // 等待一段时间再重试
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        // 超时则在结果中写入错误信息
        if (timedOut)
            commandResult.setMessage(error_msg + maxWtMsec);
        return commandResult;

    }

    /*
    透传ESAM卡
     */
    public ServiceStatus sendEsam(String commandStr) {
        this.pending = false;
        this.commandResult = new ServiceStatus(-1, "");
        this.commandDone = false;
        byte[] frame = FrameBuilder.build((byte) 0xa8, (byte) 0, HexUtil.hexToBytes(commandStr));
        BleManager.getInstance().send(frame, 0, new CommandCallback<String>(), new ResponseCallback<String>() {
            @Override
            public void onData(byte[] data) {

                String result = HexUtil.bytesToHex(data);
                if (result != null && result.length() >= 18)
                    commandResult = ServiceStatus.success(result.substring(18));
                else
                    commandResult = ServiceStatus.failureWithInfo("失败", result);
                commandDone = true;
            }

            @Override
            public void onTimeout() {
                commandResult = ServiceStatus.failure("指令发送超时");
                commandDone = true;
            }
        });
        String error_msg = "esam透传超时";

        return awaitCommandResult(error_msg);
    }

    /*
    表面编号获取
     */
    public String readSerialNumber() {

        this.pending = false;
        this.commandResult = new ServiceStatus(-1, "");
        this.commandDone = false;
        // This frame is a fixed hex string sent as is, not wrapped by FrameBuilder.
        byte[] frame = HexUtil.hexToBytes("A5" + "01C0");
        BleManager.getInstance().send(frame, 0, new CommandCallback<String>(), new ResponseCallback<String>() {
            @Override
            public void onData(byte[] data) {

                String result = HexUtil.bytesToHex(data);
                // Unlike the ICC and ESAM replies, success here keeps the full hex, because the
                // parsing below needs it.
                if (result != null && result.length() >= 18)
                    commandResult = ServiceStatus.success(result);
                else
                    commandResult = ServiceStatus.failureWithInfo("失败", result);
                commandDone = true;
            }

            @Override
            public void onTimeout() {
                commandResult = ServiceStatus.failure("指令发送超时");
                commandDone = true;
            }
        });
        String error_msg = "表面编号获取超时";

        ServiceStatus ss = awaitCommandResult(error_msg);
        try {

            String result = "";
            if (ss.isSuccess()) {
                result = (String) ss.getInfo();
                // Drops the first 8 hex characters (4 bytes) and turns the rest into text with
                // HexUtil.hexToString.
                result = result.substring(8);
                result = HexUtil.hexToString(result);
            }
            // A failed, timed-out or unparsable reply gives an empty string, so the caller cannot
            // tell it from an empty serial number.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /*
    握手
     */
    public boolean handshake() {

        this.pending = false;
        this.commandResult = new ServiceStatus(-1, "");
        this.commandDone = false;
        byte[] frame = HexUtil.hexToBytes("A2");
        BleManager.getInstance().send(frame, 0, new CommandCallback<String>(), new ResponseCallback<String>() {
            @Override
            public void onData(byte[] data) {

                String result = HexUtil.bytesToHex(data);
                // Success needs the reply hex to begin with "b200"; startsWith is case-sensitive.
                if (result != null && result.startsWith("b200"))
                    commandResult = ServiceStatus.success("");
                else
                    commandResult = ServiceStatus.failureWithInfo("失败", result);
                commandDone = true;
            }

            @Override
            public void onTimeout() {
                commandResult = ServiceStatus.failure("握手回复超时");
                commandDone = true;
            }
        });
        String error_msg = "握手回复超时";

        // Reduces the result to a boolean, so a timeout and a rejected handshake both give false.
        return awaitCommandResult(error_msg).isSuccess();
    }
}
