/*
 * State 5 sends a CommandRequest as chunks, each next chunk written from the previous write's
 * callback, and then waits up to three seconds for a reply. Incoming indications are assembled
 * into a payload. A complete payload cancels the timer, returns the machine to state 2 and goes to
 * the request's data listener. If the timer fires first, failure results are queued on the
 * manager's response queue, onTimeout() moves to state 2, and the send callback gets error -2.
 */
package com.galnoRia.bleapi.connect;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.galnoRia.bleapi.NotifyCallback;
import com.galnoRia.bleapi.ResultCallback;
import com.galnoRia.bleapi.framing.ChunkEncoder;
import com.galnoRia.bleapi.framing.FrameAssembler;
import com.galnoRia.bleapi.framing.FrameHandler;
import com.galnoRia.bleapi.framing.PacketEncoder;
import com.galnoRia.bleapi.link.GattConnection;
import com.galnoRia.bleapi.link.HexUtils;
import com.galnoRia.bleapi.model.CommandRequest;
import com.galnoRia.bleapi.model.ServiceStatus;
import com.galnoRia.bleapi.ObuManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/************************************************************

 类功能描述: * Indication方式的数据收发状态
 ************************************************************/
public class IndicationState extends AbstractGattState {

	private NotifyCallback dataListener;
	private ResultCallback callback;
	private TimerTask timeoutTask = null; // 接收超时的定时任务
	/**
	 * Position in chunks of the chunk most recently written.
	 */
	private int sentIndex = 0;
	private List<byte[]> chunks;
	private Timer timer;

	/**
	 * Its chunk list drives the write sequence in start3 and onCharacteristicWrite.
	 */
	private PacketEncoder splitter = new ChunkEncoder(95
			, 4 * 5);

	public IndicationState(ConnectContext stateMachine, GattConnection gattTransport) {
		super(stateMachine, gattTransport);
		timer = new Timer();
	}

	/**
	 * 准备开始新的发送
	 */
	@Override
	public void start3(Object object) {
		// The argument must be a CommandRequest; a null argument, as setMode passes, fails at the
		// first getter.
		CommandRequest requestData = (CommandRequest)object;

		callback = requestData.getSendCallback();
		dataListener = requestData.getCallback();

		sentIndex = 0;

		// 开始首次发送包
		byte[] payload = requestData.getData();

		chunks = splitter.encode(payload);

		// Only the first chunk is written here; the rest follow one at a time from
		// onCharacteristicWrite.
		byte[] thisChunk = chunks.get(sentIndex);
		gattTransport.write(thisChunk, callback);

	}

	/*	读是观察用的*/
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		String result = HexUtils.bytesToHex(characteristic.getValue());  //  读响应
		Log.e("read", "onCharacteristicRead   " + result);
	}

	/*	写回调：继续发下一包，全部发完后开始接收超时计时*/
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// The write status is not checked; every callback advances to the next chunk.
		sentIndex++;
		if (sentIndex < chunks.size()) {
			// 继续发下一包
			byte[] thisChunk = chunks.get(sentIndex);
			gattTransport.write(thisChunk, callback);
		} else {    //超时计时开始
			// Cancelling the old task keeps at most one receive timeout pending.
			if (timeoutTask != null)
				timeoutTask.cancel();
			timeoutTask = new ReceiveTimeoutTask();
			// Timeout of 3 * 1000 = 3000 ms, counted from the last chunk's write callback.
			timer.schedule(timeoutTask, 3 * 1000);
		}
	}

	@Override
	public String getName() {
		return "indication发送";
	}

	/*	indication响应的解析*/
	private FrameHandler responseParser = new FrameAssembler(95
			, 4 * 5, new FrameHandler.PayloadCallback() {
		@Override
		public void onPayload(byte[] data) {
			// A null payload is ignored, and the timeout keeps running.
			if (data != null) {
				if (timeoutTask != null) {
					timeoutTask.cancel();
					timeoutTask = null;
				}
				// The state switches before the listener runs, so a listener that sends again
				// finds the machine in state 2.
				stateMachine.setMode(2);

				HexUtils.bytesToHex(data);

				if (dataListener != null) {
					dataListener.onData(data);
				}
			}
		}
	});

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		responseParser.onFrame(characteristic.getValue());
	}

	/**
	 * 类功能描述:接收数据超时任务
	 */
	private class ReceiveTimeoutTask extends TimerTask {

		/**
		 * Runs on the Timer thread.
		 */
		public void run() {

			// Failure results are put on the shared response queue before the state changes.
			ObuManager.getInstance().responseQueue.offer(ServiceStatus.failure("接收数据超时"));
			ObuManager.getInstance().responseQueue.offer(ServiceStatus.failure("接收数据超时"));
			ObuManager.getInstance().responseQueue.offer(ServiceStatus.failure("接收数据超时"));

			// 超时后则不再等待结果
			onTimeout();
			// The send callback set by start3 receives the timeout as error -2.
			if (callback != null) {
				callback.onError(-2, "接收数据超时");
			}
			if (timeoutTask != null) {
				timeoutTask.cancel();
				timeoutTask = null;
			}
		}
	}
}
