/*
 * Keeps the current Bluetooth device, adapter, manager and GATT connection in static fields shared
 * process-wide; bleService sets and clears them, and WJFunction reads the device and adapter.
 */
package aldaria.etc.obu.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;

/**
 *蓝牙设备对象
 */
public class bleCommonVariable {
	public static BluetoothDevice mDevice;//本次链接的BLE设备对象
	public static String mBluetoothDeviceAddress;//上次链接的BLE设备Address
	public static BluetoothGatt mBluetoothGatt;//蓝牙的gatt对象
	public static BluetoothManager mBluetoothManager;//蓝牙管理的对象
	public static BluetoothAdapter mBluetoothAdapter;//蓝牙适配器对象
	
}
