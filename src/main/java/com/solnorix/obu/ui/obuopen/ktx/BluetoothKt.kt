/*
 * Checks for BLE hardware through the app context's package manager, returns the default Bluetooth
 * adapter only when BLE is present, and asks the user to switch Bluetooth on when it is off.
 */
package com.solnorix.obu.ui.obuopen.ktx

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.solnorix.utils.AppContext

/**
 * 检查设备是否支持BLE
 */
fun isBluetoothLeSupported(): Boolean {
    return try {
        val context: Context = AppContext.getContext()
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    } catch (e: Exception) {
        e.printStackTrace()
        // Any failure while reading the feature counts as no BLE, so getBluetoothAdapter then
        // returns null.
        false
    }
}

/**
 * 获取蓝牙适配器
 */
fun getBluetoothAdapter(): BluetoothAdapter? {
    return if (isBluetoothLeSupported()) {
        BluetoothAdapter.getDefaultAdapter()
    } else {
        null
    }
}

/**
 * 检查并打开蓝牙
 */
fun Activity.enableBluetooth(adapter: BluetoothAdapter) {
    if (!adapter.isEnabled) {
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(intent, 1)
    }
}
