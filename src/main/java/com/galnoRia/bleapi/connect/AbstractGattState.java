/*
 * Provides the shared base for every connection state. It is the BluetoothGattCallback the Android
 * stack reports to, and by default it refuses both sending and connecting, with a failure message
 * that names the current state. disconnect() and an unrequested STATE_DISCONNECTED both close the
 * GATT, reset the current state and move the machine to state 1; the closing flag stops a
 * disconnect started here from being torn down a second time. Incoming characteristic changes go
 * to a multi-frame receiver, whose payloads reach the machine's response handler. Subclasses
 * override start3(), getName() and the GATT callbacks as their phase needs.
 */
package com.galnoRia.bleapi.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.galnoRia.bleapi.ConnectCallback;
import com.galnoRia.bleapi.NotifyCallback;
import com.galnoRia.bleapi.ResultCallback;
import com.galnoRia.bleapi.framing.CommandFrameEncoder;
import com.galnoRia.bleapi.framing.FrameAssembler;
import com.galnoRia.bleapi.framing.FrameHandler;
import com.galnoRia.bleapi.framing.MultiFrameReceiver;
import com.galnoRia.bleapi.framing.TimeoutFrameReceiver;
import com.galnoRia.bleapi.link.GattConnection;
import com.galnoRia.bleapi.link.HexUtils;

/************************************************************
 
 类功能描述: * 蓝牙各状态实现的公共类
 1、提供数据发送和数据接收的默认实现
 ************************************************************/
public class AbstractGattState extends BluetoothGattCallback implements ConnectState {

	/**
	 * Context shared by all states; each state reads and changes the current state index through
	 * it.
	 */
	protected ConnectContext stateMachine;
	protected GattConnection gattTransport;

	/**
	 * 是否主动断开连接。
	 */
	protected boolean closing = false;

	/**
	 * Built in the constructor and handed to the receiver below, so it must be created first.
	 */
	private CommandFrameEncoder splitter;
	private FrameHandler sequencer;

	public AbstractGattState(ConnectContext stateMachine, GattConnection gattTransport) {
		this.stateMachine = stateMachine;
		this.gattTransport = gattTransport;

		// Must run before the next line, because the receiver takes this encoder instance as an
		// argument.
		this.splitter = new CommandFrameEncoder(3 * 5);

		// sendListener is a field initializer, so it is already assigned when the constructor body
		// runs; this receiver reports its data through it.
		this.sequencer = new TimeoutFrameReceiver(3 * 5, sendListener, gattTransport, splitter, null);
	}

	private TimeoutFrameReceiver.ReceiveListener sendListener = new TimeoutFrameReceiver.ReceiveListener() {

		/**
		 * 数据接收，转发给数据接收监听
		 *
		 * @param data
		 */
		@Override
		public void onData(byte[] data) {
			// Data is dropped when no response handler has been set on the machine.
			NotifyCallback listener = stateMachine.getResponseHandler();
			if (listener != null) {
				listener.onData(data);
			}
		}

		@Override
		public void onAck(byte[] data) {
		}
	};

	/**
	 * 发送数据
	 * 默认实现：当前状态不可发送，通知失败
	 *
	 * @param data     the data
	 * @param flags    the mode
	 * @param atomic   the atomic
	 * @param listener the listener
	 * @return true, if successful
	 */
	@Override
	public boolean send(final byte[] data, int flags, ResultCallback atomic, NotifyCallback listener) {
		String.format("mode: %d, state: %d, data: %s", flags, stateMachine.getRetryCount(), HexUtils.bytesToHex(data));
		// Only the result callback hears of the refusal; the notify listener is not used by this
		// default.
		if (atomic != null) {
			atomic.onError(-1, "发送数据失败--状态不可用：" + getName());
		}
		return false;
	}

	/**
	 * 连接蓝牙
	 *
	 * @param device
	 * @param callback
	 * @return 函数调用是否成功，不是指蓝牙连接状态
	 */
	@Override
	public boolean connect(BluetoothDevice device, ConnectCallback callback) {
		if (callback != null) callback.onConnectFailed("连接失败--状态不可用：" + getName());
		return false;
	}

	/**
	 * 断开连接
	 * 当前状态不是0或1时关闭连接并切换到状态1
	 *
	 * @return 是否执行了断开
	 */
	@Override
	public boolean disconnect() {
		// States 0 and 1 have no link, so nothing is done there.
		final int mode = stateMachine.getRetryCount();
		if (mode == 0 || mode == 1) {
			return false;
		}

		// Set before close(), so that a STATE_DISCONNECTED callback arriving afterwards is ignored
		// by onConnectionStateChange.
		closing = true;
		gattTransport.getGatt().close();
		ConnectState call = stateMachine.getState();
		// Resets the state that is current when disconnect() is called, before the machine
		// switches away from it.
		call.reset();
		// setMode goes through sendEvent with a null argument, so state 1's start3 runs and, in
		// ConnectingState, clears its connecting flag.
		stateMachine.setMode(1);
		stateMachine.getTransport().onDisconnected();

		return true;
	}

	/**
	 * 连接状态变化
	 *
	 * @param gatt     the gatt
	 * @param status   the status
	 * @param newState the new state
	 */
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		//非主动断开时设备断开连接
		if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			// Only a disconnect that disconnect() did not start is torn down here.
			if (!closing) {
				gatt.close();

				ConnectState another = stateMachine.getState();
				another.reset();

				// Unlike disconnect(), this changes only the index, so state 1's start3 is not run
				// here.
				stateMachine.setRetryCount(1);
				stateMachine.getTransport().onDisconnected();
			}
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// States that do not override this method route notifications through notifyParser to the
		// response handler.
		notifyParser.onFrame(characteristic.getValue());
	}

	/**
	 * Used by IndicationState's receive timeout to return to state 2; in states 0 and 1 it does
	 * nothing.
	 */
	public void onTimeout() {
		final int step = stateMachine.getRetryCount();
		if (step == 0 || step == 1) {
			return;
		}
		stateMachine.setMode(2);
	}

	@Override
	public GattConnection getTransport() {
		return gattTransport;
	}

	@Override
	public void reset() {
	}

	@Override
	public void start3(Object object) {

	}

	/**
	 * Reassembles multi-frame notifications and passes each complete payload to the machine's
	 * response handler, if one is set.
	 */
	private FrameHandler notifyParser = new MultiFrameReceiver(new FrameHandler.PayloadCallback() {
		@Override
		public void onPayload(byte[] data) {
			NotifyCallback listener = stateMachine.getResponseHandler();
			if (listener != null) {
				listener.onData(data);
			}
		}
	});

	/**
	 * 本类状态名称
	 *
	 * @return
	 */
	@Override
	public String getName() {
		return "未知状态";
	}

	private FrameHandler frameAssembler = new FrameAssembler(95, 15, new FrameHandler.PayloadCallback() {
		@Override
		public void onPayload(byte[] data) {
			NotifyCallback callback = stateMachine.getResponseHandler();
			if (callback != null) {
				//返回数据
				callback.onData(data);
			}
		}
	});
}
