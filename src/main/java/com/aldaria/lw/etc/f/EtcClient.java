/*
 * Wraps one shared EtcDeviceController in a few calls that each forward to a single driver method
 * and return its ServiceStatus. The constructor sets the static driver and the stored Android
 * context, so any instance method needs a constructor call first. Instances keep no state of their
 * own, and every call goes through the same static obuDriver.
 */
package com.aldaria.lw.etc.f;

import android.content.Context;

import com.aldaria.lw.etc.a.BleDevice;
import com.aldaria.lw.etc.a.ServiceStatus;
import com.aldaria.lw.etc.config.BleCommonVariable;
import com.aldaria.lw.etc.e.Callback;
import com.aldaria.lw.etc.api.EtcDeviceController;
import com.aldaria.lw.etc.h.FileLogger;

public class EtcClient {
    public static EtcClient instance;
    public static EtcDeviceController obuDriver;
    public static Callback callback;

    /**
     * Sets only static state. The driver and BleCommonVariable.context are each assigned only
     * while null, so a later call with another context keeps the first one.
     */
    public EtcClient(Context context) {

        FileLogger.logInfo("此版本：" + "20221128" + ",V1.0.0");
        if (obuDriver == null) {
            obuDriver = EtcDeviceController.create();
        }

        if (BleCommonVariable.context == null) {
            BleCommonVariable.context = context;
        }
    }

    // Returns the stored instance if one is set, otherwise a new one that is not stored.
    public static EtcClient getInstance(Context context) {
        if (instance == null) {

            return new EtcClient(context);
        }
        return instance;

    }

    /**
     * Connects the driver using a freshly built BleDevice and returns the driver's status.
     */
    public ServiceStatus queryCard() {
        BleDevice bleDevice = new BleDevice();
        return obuDriver.connectDevice(bleDevice);
    }

    /**
     * Forwards apCmd to transCommand with the code "A3". writeRecord makes the same call with
     * "AC".
     */
    public ServiceStatus readRecord(String apCmd) {
        return obuDriver.transCommand(apCmd, "A3", "00");
    }

    /**
     * Ends the device connection through disconnectDevice. Nothing is queried.
     */
    public ServiceStatus queryState() {
        return obuDriver.disconnectDevice();
    }

    public ServiceStatus writeRecord(String apCmd) {
        return obuDriver.transCommand(apCmd,"AC", "00");
    }

    /**
     * Lets getDeviceInformation fill a new BleDevice and returns only its obuSn field.
     */
    public String getResponseText() {
        BleDevice bleDevice = new BleDevice();
        obuDriver.getDeviceInformation("C0", "A5", bleDevice);
        return bleDevice.obuSn;
    }
    /**
     * Returns the shared connected flag from BleCommonVariable.
     */
    public boolean isDebug(){
        return BleCommonVariable.connected;
    }
}
