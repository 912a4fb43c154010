/*
 * Receives scan results on API 21 and later and passes each named device, with its signal
 * strength, to the listener, just as the pre-21 callback does.
 */
package com.dratetia.bleapi.ble;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import com.dratetia.bleapi.ScanCallback2;

import java.util.List;

/**
 * 5.0及其以上版本用到
 */

public class ScanResultCallback extends ScanCallback {

    private ScanCallback2 listener;

    public ScanResultCallback(ScanCallback2 listener) {
        this.listener = listener;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (listener != null) {
            if (result.getDevice() != null && result.getDevice().getName() != null) {
                listener.onDeviceFound(result.getDevice(), result.getRssi());
            }
        }
    }

    /**
     * A failure is only logged and the listener gets no call, so the caller learns of it only when
     * the scanner's timeout fires.
     */
    @Override
    public void onScanFailed(int errorCode) {

        Log.e("scan", "蓝牙扫描失败   errcode = " + errorCode);

    }

    //deliver result together
    @Override
    public void onBatchScanResults(List<ScanResult> results) {
    }
}
