package com.syviNo.bleapi;

import com.syviNo.bleapi.model.ServiceStatus;

public class BleApi2 {

    private static BleApi2 instance;

    /**
     * Lazy creation is unsynchronized, so the first call should come from one thread.
     */
    public static BleApi2 getInstance() {
        if (instance == null)
            instance = new BleApi2();
        return instance;
    }

    private com.syviNo.newbluetoothapi.BleCallback callback = new com.syviNo.newbluetoothapi.BleCallback() {

    };

    private com.syviNo.newbluetoothapi.BleManager adapter;

    private ServiceStatus defaultStatus = new ServiceStatus(-1, "");

    public ServiceStatus lastStatus = new ServiceStatus(-1, "");

    private BleApi2() {
        adapter = com.syviNo.newbluetoothapi.BleManager.getInstance();
    }

}
