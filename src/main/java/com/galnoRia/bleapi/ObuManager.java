/*
 * Turns BleConnection's callback-based scan, connect and send into blocking calls that return a
 * result. Each operation replaces a two-slot LinkedBlockingQueue and starts the asynchronous work
 * with callbacks that offer a message or a ServiceStatus into it. It then blocks on take() until
 * the first entry arrives. connect scans and links to a device chosen by its name. readData and
 * writeData wrap a hex payload with FrameBuilder, while getDeviceId and verifyPin send fixed byte
 * strings; replies are turned into hex and judged by their leading and trailing digits.
 */
package com.galnoRia.bleapi;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.galnoRia.bleapi.link.FrameBuilder;
import com.galnoRia.bleapi.link.HexUtils;
import com.galnoRia.bleapi.model.ServiceStatus;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ObuManager {
    private String tag="OBUManager";
    private Context context;

    public void setContext(Context ctx) {
        this.context = ctx;
    }
    public Context getContext() {
        return context;
    }
    // 单例
    private static ObuManager instance;

    /**
     * Cleared when a command starts and set around the blocking take of its reply.
     */
    private boolean connected;

    private ObuManager() {
        // The singleton has already registered its state machine, so this call only makes sure one
        // exists.
        BleConnection.getInstance().registerService();//初始化蓝牙设备

        // Default data listener that only turns each notification into a hex string.
        BleConnection.getInstance().setNotifyCallback(new NotifyCallback() {
            @Override
            public void onData(byte[] data) {
                String str = HexUtils.bytesToHex(data);
            }
        });
    }

    public static ObuManager getInstance() {
        if (instance == null) {
            instance = new ObuManager();
        }
        return instance;
    }

    /**
     * With capacity 2, offer() never blocks, and an entry offered while both slots are full is
     * dropped.
     */
    public BlockingQueue<ServiceStatus> responseQueue = new LinkedBlockingQueue<>(2);
    /**
     * Holds the message strings for success, failure, disconnect or scan timeout, and connect()
     * takes only the first.
     */
    public BlockingQueue<String> connectQueue = new LinkedBlockingQueue<>(2);

    public ServiceStatus connect() {

        // Replaced before the scan starts so that this call waits on an empty queue.
        connectQueue = new LinkedBlockingQueue<>(2);
        BleConnection.getInstance().startScan(20, new ScanCallback2() {
            @Override
            public void onDeviceFound(BluetoothDevice device, int rssi) {
                String prefix0 = "440";
                String prefix1 = "FFF";
                // Names are upper-cased before matching, so "ytk-01" passes the contains test and
                // "fff123" the prefix test. Each matching device found calls connect, but
                // BleConnection drops later results once connecting is set.
                if(device.getName().toUpperCase().startsWith(prefix0) || device.getName().toUpperCase().startsWith(prefix1)|| device.getName().toUpperCase().contains("YTK")){
                    BleConnection.getInstance().connect(device, new ConnectCallback() {
                        @Override
                        public void onConnected() {
                            connectQueue.offer("连接成功");
                        }

                        @Override
                        public void onConnectFailed(String errorMessage) {
                            connectQueue.offer("连接失败");
                        }
                    },new DisconnectCallback(){
                        @Override
                        public void onDisconnected() {
                            // A disconnect tears down the link and is queued as a message that
                            // connect() maps to a failure.
                            BleConnection.getInstance().disconnect();
                            connectQueue.offer("断开连接");
                        }
                    });


                }


            }
            @Override
            public void onScanTimeout() {
                connectQueue.offer("扫描超时");
            }

        });

        // 等待查询结果
        String str = null;
        try {
            // take() has no timeout of its own, so this returns only when a callback offers a
            // message or the thread is interrupted.
            str = connectQueue.take();
            if(str.equals("连接成功")){
                return ServiceStatus.successWithMessage(null,"连接成功");
            }else{
                String error = "连接失败";
                // Only the success message gives success. A scan timeout keeps its own text, and a
                // failure or a disconnect both report a connect failure.
                if(str.equals("扫描超时")){
                    error = "扫描超时";
                }else{
                    error = "连接失败";
                }
                return ServiceStatus.failure(error);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupt is logged and returned as a failure instead of being rethrown.
            Log.e(tag,e.toString());
            return ServiceStatus.failure("连接异常");
        }

    }

    /**
     * 检查连接状态
     * @return 返回当前连接状态
     */
    public boolean isConnected() {
        // Returns isBusy, which is true for any state value other than 0 or 1.
        return BleConnection.getInstance().isBusy();

    }
    /**
     * 断开连接
     */
    public void disconnect() {
        BleConnection.getInstance().disconnect();

    }

    public  ServiceStatus readData(String data) {
        connected = false;
        responseQueue = new LinkedBlockingQueue<>(2);
        // The frame is built with 0x82 and 0x10 around the decoded payload, and a timeout of 0 is
        // passed through. If the link is down, BleConnection calls onTimeout after 100 ms, so the
        // take() below still returns a failure.
        BleConnection.getInstance().send(FrameBuilder.buildFrame((byte)0x82, (byte) 0x10, HexUtils.hexToBytes(data)), 0, new ResultCallback(), new ResponseCallback() {
            @Override
            public void onData(byte[] data) {
                String str = HexUtils.bytesToHex(data);
                // Success needs the hex to start with 9200 and end with 9000. The first 18 hex
                // digits (9 bytes) are cut off, or 20 when byte 8 is 0x80 or more. For example, a
                // 12-byte reply with byte 8 equal to 0x05 yields its last 6 digits, which still
                // end in 9000.
                if(str.startsWith("9200") && str.endsWith("9000")) {
                    int headLen = 18;
                    if((data[8] & 0xFF)>=0x80) {
                        //带TLV标签
                        headLen = 20;
                        responseQueue.offer(ServiceStatus.success(str.substring(headLen)));
                    }else{
                        responseQueue.offer(ServiceStatus.success(str.substring(headLen)));
                    }
                }else{
                    // Any other reply is a failure that carries the raw hex as info.
                    responseQueue.offer(ServiceStatus.failureWithInfo("失败",str));
                }
            }

            @Override
            public void onTimeout() {
                String errMes = "指令发送超时";
                responseQueue.offer(ServiceStatus.failure(errMes));
            }

        });


        ServiceStatus result=null;
        try {
            // 等待查询结果
            result = responseQueue.take();
            // Reached only after an entry has been taken from the queue.
            connected = true;

        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally {
            // After an interrupt, result stays null and the finally block returns it, so callers
            // must handle a null status.
            return result;
        }
    }

    public  ServiceStatus writeData(String data) {
        connected = false;
        responseQueue = new LinkedBlockingQueue<>(2);
        // Same as readData except that the second frame byte is 0x20; the reply rules below are
        // identical.
        BleConnection.getInstance().send(FrameBuilder.buildFrame((byte)0x82, (byte) 0x20, HexUtils.hexToBytes(data)), 0, new ResultCallback(), new ResponseCallback() {
            @Override
            public void onData(byte[] data) {
                String str = HexUtils.bytesToHex(data);
                if(str.startsWith("9200") && str.endsWith("9000")) {
                    int headLen = 18;
                    if((data[8] & 0xFF)>=0x80) {
                        //带TLV标签
                        headLen = 20;
                        responseQueue.offer(ServiceStatus.success(str.substring(headLen)));
                    }else{
                        responseQueue.offer(ServiceStatus.success(str.substring(headLen)));
                    }
                }else{
                    responseQueue.offer(ServiceStatus.failureWithInfo("失败",str));
                }
            }

            @Override
            public void onTimeout() {
                String errMes = "指令发送超时";
                responseQueue.offer(ServiceStatus.failure(errMes));
            }

        });


        ServiceStatus result=null;
        try {
            // 等待查询结果

            result = responseQueue.take();
            connected = true;

        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally {
            // As in readData, null is returned after an interrupt.
            return result;
        }
    }

    public  String getDeviceId() {
        connected = false;
        responseQueue = new LinkedBlockingQueue<>(2);
        // Fixed command bytes, sent without FrameBuilder.
        BleConnection.getInstance().send(HexUtils.hexToBytes("810100C0"), 0, new ResultCallback(), new ResponseCallback() {
            @Override
            public void onData(byte[] data) {
                String str = HexUtils.bytesToHex(data);
                // Success needs prefix 9100 and suffix 9000. The id is hex digits 10 to 25, which
                // are reply bytes 5 through 12 (8 bytes).
                if(str.startsWith("9100") && str.endsWith("9000")) {
                    responseQueue.offer(ServiceStatus.success(str.substring(10, 26)));
                }else{
                    responseQueue.offer(ServiceStatus.failureWithInfo("失败",str));
                }

            }

            @Override
            public void onTimeout() {
                String errMes = "指令发送超时";
                responseQueue.offer(ServiceStatus.failure(errMes));
            }

        });


        String result=null;
        try {
            // 等待查询结果
            connected = true;
            // Returns the id on success, and null on a failed reply or on timeout.
            ServiceStatus status = responseQueue.take();
            if(status.isSuccess()){
                // For success replies, info was set from a substring, so this cast holds.
                result = (String) status.getInfo();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally {
            return result;
        }
    }

    public boolean verifyPin() {
        connected = false;
        responseQueue = new LinkedBlockingQueue<>(2);
        // Fixed command bytes. The reply is judged only by its leading 9400, with no check on how
        // it ends.
        BleConnection.getInstance().send(HexUtils.hexToBytes("840500c000000000"), 0, new ResultCallback(), new ResponseCallback() {
            @Override
            public void onData(byte[] data) {
                String str = HexUtils.bytesToHex(data);
                if(str.startsWith("9400")){
                    // Success carries no info; only the outcome matters here.
                    responseQueue.offer(ServiceStatus.success(null));
                }else{
                    responseQueue.offer(ServiceStatus.failureWithInfo("失败",str));
                }

            }

            @Override
            public void onTimeout() {
                String errMes = "指令发送超时";
                responseQueue.offer(ServiceStatus.failure(errMes));
            }

        });


        ServiceStatus result=null;
        boolean suc = false;
        try {
            // 等待查询结果
            result = responseQueue.take();
            connected = true;
            suc = result.isSuccess();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally {
            // True only when a status was taken and it succeeded; an interrupt leaves result null
            // and gives false.
            if(result !=null && result.isSuccess()){
                return true;
            }else{
                return false;
            }
        }
    }

}
