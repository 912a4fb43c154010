/*
 * Owns the eight state objects and tracks the current one by index. All of them share one
 * GattConnection, whose callback wrapper points back at this machine. sendEvent() sets the index
 * and then calls the new state's start3() with an argument; setMode() does the same with null, and
 * setRetryCount() changes only the index. The machine starts at index 1 when Bluetooth is enabled
 * and at 0 otherwise. The disconnect and data listeners held here are fetched by the states when
 * they report events.
 */
package com.galnoRia.bleapi.connect;

import com.galnoRia.bleapi.DisconnectCallback;
import com.galnoRia.bleapi.NotifyCallback;
import com.galnoRia.bleapi.link.GattConnection;
import com.galnoRia.bleapi.service.GattCallbackWrapper;

/************************************************************
 
 类功能描述: * 蓝牙状态机
 1、保存各状态的处理对象和当前状态编号
 2、提供状态切换，以及连接状态和数据接收的监听
 ************************************************************/
public class GattStateMachine implements ConnectContext {

	private GattConnection transport;
	private ConnectState[] states;
	private int currentIndex;
	private DisconnectCallback statusListener = null;
	private NotifyCallback dataListener;

	public GattStateMachine() {
		// The index into this array is the state number the other classes pass to sendEvent,
		// setMode and setRetryCount, for example 1 for connecting and 2 after a successful
		// connect.
		states = new ConnectState[8];
		transport = new GattConnection(new GattCallbackWrapper(this));
		states[0] = new BluetoothOffState(this, transport);
		states[1] = new ConnectingState(this, transport);
		states[2] = new IdleConnection(this, transport);
		states[3] = new NoAckState(this, transport);
		states[4] = new AuxiliaryState(this, transport);
		states[5] = new IndicationState(this, transport);
		states[6] = new NotifySender(this, transport);
		states[7] = new ObuVersionState(this, transport);

		if (transport.isBluetoothEnabled()) {
			currentIndex = 1;
		} else {
			currentIndex = 0;
		}
	}

	/**
	 * 切换状态
	 * 1、标识状态切换
	 * 2、调用新状态的处理方法
	 *
	 * @param mode
	 * @param object
	 */
	@Override
	public void sendEvent(int mode, Object object) {
		states[currentIndex].getName();
		states[mode].getName();
		// The index is set before start3, so a state that switches again from inside start3 is not
		// overwritten afterwards.
		currentIndex = mode;
		states[mode].start3(object);
	}

	@Override
	public void setMode(int mode) {
		sendEvent(mode, null);
	}

	@Override
	public void setRetryCount(int mode) {
		// Changes the current state without running its start3.
		currentIndex = mode;
	}

	/**
	 * 当前状态
	 *
	 * @return
	 */
	@Override
	public ConnectState getState() {
		// An index outside 0..7 makes this array access throw.
		return states[currentIndex];
	}

	/**
	 * 当前状态编号
	 *
	 * @return
	 */
	@Override
	public int getRetryCount() {
		return currentIndex;
	}

	public void setStatusListener(DisconnectCallback listener) {
		statusListener = listener;
	}

	/**
	 * 向外发送蓝牙连接状态事件
	 *
	 * @return
	 */
	@Override
	public DisconnectCallback getTransport() {
		// Returns the disconnect listener, which stays null until setStatusListener is called.
		return statusListener;
	}

	/**
	 * 向外发送数据接收事件
	 *
	 * @return
	 */
	@Override
	public NotifyCallback getResponseHandler() {
		return dataListener;
	}

	public void setDataListener(NotifyCallback listener) {
		dataListener = listener;
	}

	public boolean isBluetoothEnabled() {
		return transport.isBluetoothEnabled();
	}
}
