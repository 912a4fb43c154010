/*
 * Holds one lazily created BleApi per process, whose private constructor binds it to the
 * BleManager singleton. It also keeps a default ServiceStatus and a last ServiceStatus, both
 * starting with code -1.
 */
package com.syviNo.bleapi;

import com.syviNo.bleapi.model.ServiceStatus;

public class BleApi {

    private static BleApi instance;

    /**
     * Lazy creation is unsynchronized, so the first call should come from one thread.
     */
    public static BleApi getInstance() {
        if (instance == null)
            instance = new BleApi();
        return instance;
    }

    private com.syviNo.newbluetoothapi.BleCallback callback = new com.syviNo.newbluetoothapi.BleCallback() {

    };

    private com.syviNo.newbluetoothapi.BleManager adapter;

    private ServiceStatus defaultStatus = new ServiceStatus(-1, "");

    /**
     * Public and mutable, unlike defaultStatus, so callers can read or replace it directly.
     */
    public ServiceStatus lastStatus = new ServiceStatus(-1, "");

    private BleApi() {
        adapter = com.syviNo.newbluetoothapi.BleManager.getInstance();
    }

}
