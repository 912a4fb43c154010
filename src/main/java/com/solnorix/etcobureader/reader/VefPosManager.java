/*
 * Binds to the terminal's device service and keeps the returned engine in a static field shared by
 * every instance and by VEFICCReader. init clears the engine and starts an asynchronous bind; the
 * engine is set and a login made only when the connection callback runs, so getDeviceServiceEngine
 * throws until then. getPrinter uses the same engine.
 */
package com.solnorix.etcobureader.reader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.ums.upos.uapi.a.DeviceServiceEngine;
import com.ums.upos.uapi.device.e.Printer;

public class VefPosManager {

    private static Printer sPrinter;

    private static DeviceServiceEngine deviceServiceEngine;

    public void init(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.ums.upos.uservice");
        intent.setPackage("");
        // Cleared before binding, so callers see the engine as missing until the new connection
        // arrives instead of using a stale one.
        deviceServiceEngine = null;
        ServiceConnection connService = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                deviceServiceEngine = DeviceServiceEngine.Stub
                        .asInterface(service);
                //登入鉴权服务
                loginService();
            }

            // A disconnect leaves the engine field as it was.
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        //服务绑定
        context.getApplicationContext().bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

    /**
     * Takes a fresh printer and initializes it on every call; on failure the error is printed and
     * the previous printer, or null, is returned.
     */
    public static Printer getPrinter(){
        try {
            sPrinter = getDeviceServiceEngine().getPrinter();
            sPrinter.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sPrinter;
    }


    /**
     * Throws instead of returning null when no connection has completed.
     */
    static DeviceServiceEngine getDeviceServiceEngine()throws Exception {
        if(deviceServiceEngine != null){
            return deviceServiceEngine;
        }else{
            throw new Exception("Verifone Bind Service fail");
        }
    }

    /**
     * Logs in with workMode 1 and returns the service's result, or -1 if the call throws;
     * onServiceConnected ignores the value.
     */
    private int loginService(){
        int ret = -1;
        Bundle parm = new Bundle();
        parm.putInt("workMode", 1);
        try {
            ret = deviceServiceEngine.login(parm, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
