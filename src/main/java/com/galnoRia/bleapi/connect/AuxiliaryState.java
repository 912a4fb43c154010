/*
 * Keeps per-exchange state in fields: the encoded chunks, the write position, the request's two
 * callbacks and the pending timeout task. start3 resets all of these. A completed payload from the
 * MultiFrameReceiver cancels the timer, sets the state machine's mode to 2 and hands the data to
 * the NotifyCallback. A failed write reports through the ResultCallback and also sets mode 2,
 * while a timeout calls onTimeout before reporting.
 */
package com.galnoRia.bleapi.connect;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.galnoRia.bleapi.NotifyCallback;
import com.galnoRia.bleapi.ResultCallback;
import com.galnoRia.bleapi.framing.FrameHandler;
import com.galnoRia.bleapi.framing.MultiFrameReceiver;
import com.galnoRia.bleapi.framing.PacketEncoder;
import com.galnoRia.bleapi.framing.XorChunkEncoder;
import com.galnoRia.bleapi.link.GattConnection;
import com.galnoRia.bleapi.model.CommandRequest;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/************************************************************

 类功能描述: * 带写回复的收发状态
 - 每帧写特征值成功后发送下一帧，最后一帧写完后等待设备通知回复，3秒超时。
 ************************************************************/
public class AuxiliaryState extends AbstractGattState {

	private PacketEncoder chunkPlanner = new XorChunkEncoder();
	private List<byte[]> chunks;
	private int index;
	private ResultCallback callback;
	private NotifyCallback dataListener;
	private TimerTask responseTask;
	private Timer timer = new Timer();

	private FrameHandler frameParser = new MultiFrameReceiver(new FrameHandler.PayloadCallback() {
		@Override
		public void onPayload(byte[] data) {
			cancelResponseTask();
			stateMachine.setMode(2);
			if (dataListener != null) {
				dataListener.onData(data);
			}
		}
	});

	public AuxiliaryState(ConnectContext context, GattConnection gattTransport) {
		super(context, gattTransport);
	}

	@Override
	public void start3(Object param) {
		CommandRequest request = (CommandRequest) param;
		callback = request.getSendCallback();
		dataListener = request.getCallback();
		// chunks.get(0) below requires the encoder to return at least one chunk.
		chunks = chunkPlanner.encode(request.getData());
		index = 0;
		gattTransport.write(chunks.get(index), callback);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			if (callback != null) {
				callback.onError(-2, "蓝牙状态异常");
			}
			stateMachine.setMode(2);
			return;
		}
		// Pre-increment moves index past the chunk just acknowledged. With 2 chunks, the first ack
		// writes chunk 1 and the second ends sending.
		if (++index < chunks.size()) {
			gattTransport.write(chunks.get(index), callback);
			return;
		}
		cancelResponseTask();
		responseTask = new TimerTask() {
			@Override
			public void run() {
				// Clears its own reference first, so a late payload's cancelResponseTask finds
				// nothing to cancel.
				responseTask = null;
				onTimeout();
				if (callback != null) {
					callback.onError(-2, "接收数据超时");
				}
			}
		};
		timer.schedule(responseTask, 3000);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		frameParser.onFrame(characteristic.getValue());
	}

	private void cancelResponseTask() {
		if (responseTask != null) {
			responseTask.cancel();
			responseTask = null;
		}
	}

	@Override
	public String getName() {
		return "写回复收发";
	}
}
