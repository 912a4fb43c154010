/*
 * State 1 starts a GATT connection, runs service discovery once connected, enables notifications
 * and then hands control to state 2, passing the caller's callback. The connecting flag rejects a
 * second connect() until a success or failure path clears it. The ConnectCallback saved by
 * connect() is told of each later failure.
 */
package com.galnoRia.bleapi.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.galnoRia.bleapi.ConnectCallback;
import com.galnoRia.bleapi.link.GattConnection;

/************************************************************

 类功能描述: * 蓝牙未连接状态
 调用蓝牙连接的方法、接收连接成功和失败的回调
 ************************************************************/

public class ConnectingState extends AbstractGattState {

	/**
	 * Set by connect(); cleared by start3() and by each success or failure path, so a new
	 * connect() is allowed afterwards.
	 */
	private boolean connecting = false;
	private ConnectCallback callback;

	public ConnectingState(ConnectContext stateMachine, GattConnection gattTransport) {
		super(stateMachine, gattTransport);
	}

	@Override
	public void start3(Object object) {
		// Entering this state through sendEvent or setMode clears an in-progress flag left over
		// from an earlier attempt.
		connecting = false;
	}

	/**
	 * 连接蓝牙设备
	 *
	 * @param dbDevice 连接所关联的蓝牙设备
	 * @param callback
	 */
	@Override
	public boolean connect(BluetoothDevice dbDevice, ConnectCallback callback) {
		// A repeated call while a connection is pending fails at once without touching the
		// transport.
		if (connecting) {
			callback.onConnectFailed("连接蓝牙设备失败："
					+ "正在连接中");
			return false;
		}

		// Clears this instance's flag, which an earlier disconnect() may have set.
		closing = false;
		dbDevice.getName();
		this.callback = callback;
		gattTransport.connect(dbDevice);

		connecting = true;

		return true;
	}

	/**
	 * 连接状态变化
	 * 连接成功后发现服务，否则通知连接失败
	 *
	 * @param gatt     the gatt
	 * @param status   the status
	 * @param newState the new state
	 */
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		// Any other newState, including a disconnect, counts as a connection failure.
		if (newState == BluetoothProfile.STATE_CONNECTED)             //蓝牙连接
		{
			//需要监听蓝牙服务的可使用情况后，才能进行下一步操作
			gatt.discoverServices();
		} else {
			connecting = false;
			if (callback != null)
				callback.onConnectFailed("连接蓝牙失败");
		}
	}

	/**
	 * 判断蓝牙服务发现结果并打开接收特征值
	 */
	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if (status != BluetoothGatt.GATT_SUCCESS)                   //服务发现失败
		{
			connecting = false;
			gattTransport.close();
			if (callback != null)
				callback.onConnectFailed("discoverServices返回信息错误: status=" + status);
		} else {
			// On success the machine moves to state 2, and the callback becomes the argument of
			// that state's start3().
			if (gattTransport.enableNotification(gatt, callback)) {             //  打开接收特征值成功，进入空闲模式
				stateMachine.sendEvent(2, callback);
				connecting = false;
			} else {
				connecting = false;
				gattTransport.close();
				// setMode re-enters this state, whose start3 clears the connecting flag again.
				stateMachine.setMode(1);
				if (callback != null)
					callback.onConnectFailed("打开接收特征值失败");
			}
		}
	}

	/**
	 * 设备当前状态描述
	 *
	 * @return
	 */
	@Override
	public String getName() {
		return "蓝牙未连接";
	}
}
