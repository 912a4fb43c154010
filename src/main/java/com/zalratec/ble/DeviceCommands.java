/*
 * Wraps the asynchronous BleManager operations as blocking calls. Each method starts a scan, a
 * connect or a frame send, then sleeps in 20 ms steps until its callback clears a static wait flag
 * or a time limit passes, and returns a CommandResult. Each operation has its own static elapsed
 * counter and wait flag, reset on entry, and the caller's thread is tied up for up to that limit.
 * Most replies are judged by their leading hex, and failure messages carry bytes taken from the
 * reply.
 */
package com.zalratec.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;

public class DeviceCommands {

    //-----------------------------搜索并连接设备-------------------------------------------------

    public static String deviceName = "GXETC_ARTC";

    /**
     * Set by the connection callbacks and read by isConnected.
     */
    public static boolean connected = false;
    private static long connectElapsed = 0;
    private static boolean connectWaiting = true;

    /**
     * Scans, connects to the first device whose name matches, and waits for the init handshake to
     * finish. The 20 s wait counts only sleeps and restarts when a match is found, so a slow scan
     * followed by a slow connect can take longer than 20 s in total.
     */
    public static CommandResult connectDevice(final Context context) {
        connectElapsed = 0;
        connectWaiting = true;
        final CommandResult result = new CommandResult();
        BleManager.getInstance().startScan(new BleManager.ScanListener() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {
                // Devices that advertise no name are skipped.
                if(device.getName() == null) {
                    return;
                }
                else if(device.getName().equalsIgnoreCase(deviceName)) {
                    connectElapsed = 0;
                    BleManager.getInstance().stopScan();
                    // 20 is in seconds, inside the range BleManager accepts, so BleManager's own
                    // timer also limits the connect.
                    BleManager.getInstance().connect(context, device, 20, new BleManager.ConnectionListener() {
                        @Override
                        public void onConnected() {
                            connected = true;
                            result.success = true; result.data = ""; result.message = "连接成功";
                            connectWaiting = false;
                        }
                        @Override
                        public void onConnectFailed(String message) {
                            result.success = false;    result.data = ""; result.message = message;
                            connectWaiting = false;
                        }
                        @Override
                        public void onDisconnected() {
                            connected = false;
                            resetWaiting = false;
                        }
                    });
                }
            }
            @Override
            public void onScanFailed(String message) {
                result.success = false;    result.data = ""; result.message = message;
                connectWaiting = false;
            }
        });
        // 1000 sleeps of 20 ms make the limit. On expiry only the scan is stopped, so a connect
        // that has already started keeps running under its own timer.
        while(connectWaiting) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            connectElapsed += 20;
            if(connectElapsed >= 20 * 1000) {
                BleManager.getInstance().stopScan();
                result.success = false;    result.data = ""; result.message = "超时";
                connectWaiting = false;
            }
        }
        return result;
    }

    //-----------------------------查询是否已连接设备-------------------------------------------------

    public static boolean isConnected() {
        return connected;
    }

    //-----------------------------复位设备---------------------------------------------------------

    private static long resetElapsed = 0;
    private static boolean resetWaiting = true;

    /**
     * Sends C3 and waits up to 20 s for any reply or error. The method returns nothing, so callers
     * cannot tell a reply from a timeout.
     */
    public static void resetReader() {
        resetElapsed = 0;
        resetWaiting = true;
        ArrayList<byte[]> frames = CommandBuilder.simpleCommand("C3");
        BleManager.getInstance().sendFrames(frames, new BleManager.ResultCallback() {
            @Override
            public void onResult(String result, String error) {
                resetWaiting = false;
            }
        });
        while(resetWaiting) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            resetElapsed += 20;
            if(resetElapsed >= 20 * 1000) {
                resetWaiting = false;
            }
        }
    }

    //-----------------------------初始化设备---------------------------------------------------------

    private static long initElapsed = 0;
    private static boolean initWaiting = true;

    /**
     * Success needs a reply that starts with B200, and the data is everything after the first 3
     * bytes (6 hex chars). Otherwise the message carries the reply's second byte, so B2050000
     * gives 05, or DD for replies shorter than 4 chars. The limit is 5 s.
     */
    public static CommandResult initDevice() {
        initElapsed = 0;
        initWaiting = true;
        final CommandResult result = new CommandResult();
        ArrayList<byte[]> frames = CommandBuilder.initCommand();
        // If BleManager is not connected, this callback runs before sendFrames returns, so the
        // loop below exits at once with that error.
        BleManager.getInstance().sendFrames(frames, new BleManager.ResultCallback() {
            @Override
            public void onResult(String responseHex, String error) {
                if(error == null) {
                    if((responseHex.startsWith("B200")))  {
                        result.success = true;
                        result.data = responseHex.length() >= 6 ? responseHex.substring(6) : "";
                        result.message = "初始化设备成功";
                        initWaiting = false;
                    }
                    else {
                        result.success = false;
                        result.data = responseHex;
                        String tmp = responseHex.length() >= 4 ? responseHex.substring(2, 4) : "DD";
                        result.message = "初始化失败：" + tmp;
                        initWaiting = false;
                    }
                }
                else {
                    result.success = false; result.data = ""; result.message = error;
                    initWaiting = false;
                }
            }
        });
        while(initWaiting) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            initElapsed += 20;
            if(initElapsed >= 5 * 1000) {
                result.success = false; result.data = ""; result.message = "超时";
                initWaiting = false;
            }
        }
        return result;
    }

    //-----------------------------执行用户卡处理指令-------------------------------------------------------

    private static long cardElapsed = 0;
    private static boolean cardWaiting = true;

    /**
     * The command hex goes through joinFrames and cardCommand. Success needs a reply that starts
     * with B300 and ends with 9000. The first 5 bytes (10 hex chars) are dropped, the rest is
     * split into frames and only the first frame is returned. On failure the message carries the
     * last 2 bytes. The limit is 15 s.
     */
    public static CommandResult runCardCommand(String dataHex) {
        cardElapsed = 0;
        cardWaiting = true;
        final CommandResult result = new CommandResult();
        ArrayList<String> dataFrames = new ArrayList<String>();
        dataFrames.add(dataHex);
        String dataSum = HexUtils.joinFrames(dataFrames);
        ArrayList<byte[]> frames = CommandBuilder.cardCommand(false, dataSum);
        BleManager.getInstance().sendFrames(frames, new BleManager.ResultCallback() {
            @Override
            public void onResult(String responseHex, String error) {
                if(error == null) {
                    if((responseHex.startsWith("B300")) && (responseHex.endsWith("9000")))  {
                        String dataSum = responseHex.substring(10);
                        ArrayList<String> dataFrames = HexUtils.splitFrames(dataSum);
                        result.success = true;
                        result.data = dataFrames.size() >= 1 ? dataFrames.get(0) : "";
                        result.message = "卡片指令执行成功";
                        cardWaiting = false;
                    }
                    else {
                        result.success = false;
                        result.data = "";
                        result.message = "卡片指令执行失败:" + responseHex.substring(responseHex.length() - 4);
                        cardWaiting = false;
                    }
                }
                else {
                    result.success = false; result.data = ""; result.message = error;
                    cardWaiting = false;
                }
            }
        });
        while(cardWaiting) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            cardElapsed += 20;
            if(cardElapsed >= 15 * 1000) {
                result.success = false; result.data = ""; result.message = "超时";
                cardWaiting = false;
            }
        }
        return result;
    }

    //-----------------------------执行ESAM处理指令-------------------------------------------------------

    private static long esamElapsed = 0;
    private static boolean esamWaiting = true;

    /**
     * Same flow as runCardCommand, but the frames are built by esamCommand and the reply must
     * start with B800.
     */
    public static CommandResult runEsamCommand(String dataHex) {
        esamElapsed = 0;
        esamWaiting = true;
        final CommandResult result = new CommandResult();
        ArrayList<String> dataFrames = new ArrayList<String>();
        dataFrames.add(dataHex);
        String dataSum = HexUtils.joinFrames(dataFrames);
        ArrayList<byte[]> frames = CommandBuilder.esamCommand(false, dataSum);
        BleManager.getInstance().sendFrames(frames, new BleManager.ResultCallback() {
            @Override
            public void onResult(String responseHex, String error) {
                if(error == null) {
                    if((responseHex.startsWith("B800")) && (responseHex.endsWith("9000")))  {
                        String dataSum = responseHex.substring(10);
                        ArrayList<String> dataFrames = HexUtils.splitFrames(dataSum);
                        result.success = true;
                        result.data = dataFrames.size() >= 1 ? dataFrames.get(0) : "";
                        result.message = "ESAM指令执行成功";
                        esamWaiting = false;
                    }
                    else {
                        result.success = false;
                        result.data = "";
                        result.message = "ESAM指令执行失败:" + responseHex.substring(responseHex.length() - 4);
                        esamWaiting = false;
                    }
                }
                else {
                    result.success = false; result.data = ""; result.message = error;
                    esamWaiting = false;
                }
            }
        });
        while(esamWaiting) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            esamElapsed += 20;
            if(esamElapsed >= 15 * 1000) {
                result.success = false; result.data = ""; result.message = "超时";
                esamWaiting = false;
            }
        }
        return result;
    }

    //-----------------------------查询获取设备编号-------------------------------------------------------

    private static long deviceNoElapsed = 0;
    private static boolean deviceNoWaiting = true;

    /**
     * Sends C0. A reply that starts with B500 loses its first 4 bytes (8 hex chars) before
     * formatDeviceNo. Failures report the second byte the same way initDevice does. The limit is 5
     * s.
     */
    public static CommandResult getDeviceNumber() {
        deviceNoElapsed = 0;
        deviceNoWaiting = true;
        final CommandResult result = new CommandResult();

        ArrayList<byte[]> frames = CommandBuilder.simpleCommand("C0");
        BleManager.getInstance().sendFrames(frames, new BleManager.ResultCallback() {
            @Override
            public void onResult(String responseHex, String error) {
                if(error == null) {
                    if((responseHex.startsWith("B500")))  {
                        result.success = true;
                        String tmp = responseHex.length() >= 8 ? responseHex.substring(8) : "";
                        result.data = HexUtils.formatDeviceNo(tmp);
                        result.message = "获取设备编号成功";
                        deviceNoWaiting = false;
                    }
                    else {
                        result.success = false;
                        result.data = responseHex;
                        String tmp = responseHex.length() >= 4 ? responseHex.substring(2, 4) : "DD";
                        result.message = "获取设备编号失败：" + tmp;
                        deviceNoWaiting = false;
                    }
                }
                else {
                    result.success = false; result.data = ""; result.message = error;
                    deviceNoWaiting = false;
                }
            }
        });
        while(deviceNoWaiting) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            deviceNoElapsed += 20;
            if(deviceNoElapsed >= 5 * 1000) {
                result.success = false; result.data = ""; result.message = "超时";
                deviceNoWaiting = false;
            }
        }
        return result;
    }

}
