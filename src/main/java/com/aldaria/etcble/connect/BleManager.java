/*
 * Drives an ETC device over Bluetooth LE through three blocking calls: connectDevice scans for the
 * device and enables its service, transCommand sends one command and waits for its reply, and
 * disconnectDevice closes the link. Each call tracks progress through static fields in BleState
 * and ProtocolState that other threads change, and spins in a loop against
 * System.currentTimeMillis until a value appears or a timeout passes. Every call returns a
 * ServiceStatus whose code is 0 on success and a distinct nonzero value for each failure point, so
 * the caller's thread is held for the whole wait.
 */
package com.aldaria.etcble.connect;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.aldaria.etcble.ble.BleCallback;
import com.aldaria.etcble.ble.CommandSender;
import com.aldaria.etcble.b.ByteHex;
import com.aldaria.etcble.b.LogHelper;
import com.aldaria.etcble.c.ServiceStatus;
import com.aldaria.etcble.d.BleState;
import com.aldaria.etcble.d.ProtocolState;

public class BleManager {

    static BleManager instance;

    /**
     * This object is reused by every connectDevice call on the same BleManager, so a result held
     * from an earlier call is overwritten by the next one.
     */
    private ServiceStatus response;

    public BleManager() {
    }

    //初始化
    public static BleManager getInstance(Context context) {
        LogHelper.logInfo("此版本:V1.0.5，20190424001");
        // The context is stored only while BleState.context is still null, so any later context
        // passed in is ignored.
        if(BleState.context == null)
            BleState.context = context;
        return instance != null ? instance : new BleManager();
    }

    /*
    / 连接ETC设备
    */
    public ServiceStatus connectDevice() {

        LogHelper.logInfo("/**********Runing::Do connectDevice() start!**************/");
        if(response == null)
            response = new ServiceStatus();

        // This class sets scanning to true only after enableService returns 0, so here it marks a
        // finished connection and no rescan is done.
        if (BleState.scanning) {
            LogHelper.logInfo("设备已连接");
            response.setServiceCode(0);
            response.setServiceInfo("Is Connected");
            return response;
        } else if (BleState.state != 20) {

            // This branch runs when state is anything but 20; state 20 skips scanning and goes to
            // the else branch, which only enables the service.
            if (BleState.adapter == null)
                BleState.adapter = BluetoothAdapter.getDefaultAdapter();
            // When the radio is off, enable() is requested and the thread then sleeps a fixed 5000
            // ms before scanning starts.
            if (!BleState.adapter.isEnabled()) {
                LogHelper.logWarn("connectDevice() Enable mBluetoothAdapter");
                BleState.adapter.enable();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            BleState.scanning = false;
            // Because state is set to 21 before the scan starts, the wait below can only end when
            // another thread sets it to 20 during this scan.
            BleState.state = 21;

            LogHelper.logInfo("Runing::Do scanBleDevice() start!");
            BleState.enabled = false;
            if (BleState.callback == null)
                BleState.callback = new BleCallback();
            BleState.callback.startScan();
            long beginTime = System.currentTimeMillis();
            // This loop has no pause and checks continuously, for up to 5000 ms, until state
            // becomes 20.
            while (true) {
                if ((System.currentTimeMillis() - beginTime) >= 5000) {
                    BleState.enabled = false;
                    if (BleState.callback == null)
                        BleState.callback = new BleCallback();
                    if (BleState.adapter == null)
                        BleState.adapter = BluetoothAdapter.getDefaultAdapter();
                    // The LE scan is stopped on timeout so the callback does not keep receiving
                    // results after 10003 has been returned.
                    BleState.adapter.stopLeScan(BleState.callback.scanCallback);
                    response.setServiceCode(10003);
                    response.setServiceInfo("Error::扫描设备超时");
                    LogHelper.logWarn("Error::扫描设备超时");
                    return response;
                }
                if (BleState.state == 20) {
                    break;
                }
            }

            LogHelper.logInfo("连接到Acme设备");
                // On success serviceInfo carries BleState.message rather than a fixed string; a
                // nonzero result falls through to the shared -1 failure below.
                if (BleState.callback.enableService() == 0) {
                    BleState.scanning = true;
                    response.serviceCode = 0;
                    response.serviceInfo = BleState.message;
                    LogHelper.logInfo("/********************设备已连接，未使能服务，只使能服务，并使能成功************************/");
                    return response;
                }
        } else {
            LogHelper.logWarn("设备已连接，未使能服务");
            // This path is reached when state is already 20, so nothing is scanned and only
            // enableService is tried.
            if (BleState.callback.enableService() == 0) {
                BleState.scanning = true;
                response.serviceCode = 0;
                response.serviceInfo = BleState.message;
                LogHelper.logWarn("/********************设备已连接，未使能服务，只使能服务，并使能成功************************/");
                return response;
            }
        }

        // Any enableService failure from either branch ends here; scanning is cleared so the next
        // call does not report Is Connected.
        BleState.scanning = false;
        response.serviceCode = -1;
        response.serviceInfo = "connectDevice fail!";
        LogHelper.logWarn("/********************设备已连接，未使能服务，只使能服务，并使能失败************************/");
        return response;
    }


    /*
    / 向ETC设备发送数据
    */
    public ServiceStatus transCommand(String order, String desc, String data) {

        LogHelper.logInfo("/************************Runing::Do transCommand() begin!*****************************/");
        // The reply flag is cleared before sending, so a value of true left from an earlier
        // exchange cannot end the wait below at once.
        ProtocolState.busy = false;

        // Unlike connectDevice, this method builds a new ServiceStatus on every call.
        ServiceStatus response = new ServiceStatus();
        if (!LogHelper.isReady()) {
            response.setServiceCode(13001);
            response.setServiceInfo(".getCheck() return false");
            LogHelper.logWarn("Error::Do WJFunction.getCheck() return false!");
            return response;
        }

        long beginTime;

        // The clock starts before sendCommand, so the time spent sending counts against
        // ProtocolState.connectTimeout.
        beginTime = System.currentTimeMillis();

        if (CommandSender.sendCommand(order, desc, data) != 0) {
            response.setServiceCode(13002);
            response.setServiceInfo("Error::Do send data fail!");
            LogHelper.logWarn("Error::Do send data fail!");
            return response;
        }

        // Nothing in this loop sets ProtocolState.busy, so it exits early only when another thread
        // sets it to true; otherwise 13003 is returned after connectTimeout milliseconds.
        while (true) {
            if (System.currentTimeMillis() - beginTime >= ProtocolState.connectTimeout) {
                response.setServiceCode(13003);
                response.setServiceInfo("response timeout fail!");
                LogHelper.logWarn("Error::response timeout fail!");
                return response;
            }
            if (ProtocolState.busy)
                break;
        }
        ProtocolState.busy = false;

        // analyzeResponse must return 0 before ProtocolState.packet is read; any other value
        // yields 13004.
        if (CommandSender.analyzeResponse() != 0) {
            response.setServiceCode(13004);
            response.setServiceInfo("analysis fail!");
            LogHelper.logWarn("Error::analysis fail!");
            return response;
        }
        // ByteHex.toHex receives the payload together with packet.length, and its text is handed
        // back in serviceInfo with code 0.
        response.setServiceInfo(ByteHex.toHex(ProtocolState.packet.payload, ProtocolState.packet.length));

        response.setServiceCode(0);
        LogHelper.logInfo("/**********************************Runing::Do transCommand() end!*******************/");
        return response;

    }

    /*
    / 与ETC设备断开连接
    */
    public ServiceStatus disconnectDevice() {

        LogHelper.logInfo("/***************************Runing::Do disconnectDevice() begin!*******************/");
        BleState.enabled = false;

        ServiceStatus response = new ServiceStatus();

        // A disconnect is requested only when both a device and a callback exist; otherwise the
        // loop below just waits for state 21.
        if (BleState.device != null && BleState.callback != null)
            BleState.callback.disconnect();

        long beginTime = System.currentTimeMillis();
        // The wait lasts at most 1000 ms. On timeout forceClose is called, with a BleCallback
        // created first if none exists, and 30001 is returned.
        while (true) {
            if (System.currentTimeMillis() - beginTime >= 1000) {
                response.setServiceCode(30001);
                response.setServiceInfo("Error:Do disconnectDevice() timeout!");
                LogHelper.logWarn("Error:Do disconnectDevice() timeout!");
                if (BleState.callback == null)
                    BleState.callback = new BleCallback();
                BleState.callback.forceClose();
                return response;
            }
            // If state is already 21 when the loop starts, success is returned at once.
            if (BleState.state == 21) {
                break;
            }
        }
        LogHelper.logWarn("Runing::Do disconnectDevice() success!");
        response.setServiceCode(0);
        response.setServiceInfo("disconnectDevice success!");
        LogHelper.logInfo("/*****************Runing::Do disconnectDevice() disconnectDevice success**********************/");
        return response;
    }

}
