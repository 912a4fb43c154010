/*
 * State 0 is chosen when system Bluetooth is off; it keeps every default from AbstractGattState
 * and only supplies its own name.
 */
package com.galnoRia.bleapi.connect;

import com.galnoRia.bleapi.link.GattConnection;

public class BluetoothOffState extends AbstractGattState {

	public BluetoothOffState(ConnectContext stateMachine, GattConnection gattTransport) {
		super(stateMachine, gattTransport);
	}

	/**
	 * 设备当前状态描述
	 *
	 * @return
	 */
	@Override
	public String getName() {
		return "系统蓝牙未打开";
	}
}
