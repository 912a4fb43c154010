/*
 * State 3 writes a CommandRequest's chunks one by one, each after the previous write succeeds,
 * reports progress, and then starts a response timer. A parsed reply cancels the timer. A null
 * payload or an expired timer calls retry(), which writes from the first chunk again until the
 * retry budget taken from the request is used up; it then reports error -2 and returns to state 2.
 * A failed write also reports -2 and returns to state 2.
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

 类功能描述: * 无ACK机制的收发状态
 - 发送完成后按 发送耗时 / 2 + 预期延时 计算响应超时，小于100ms时取1001ms。
 - 解析失败或响应超时时重发。
 ************************************************************/
public class NoAckState extends AbstractGattState {

	private PacketEncoder chunkPlanner = new XorChunkEncoder();

	/**
	 * 是否正在发送中
	 */
	private boolean sending = false;

	/**
	 * Position in chunks of the chunk last written; retry() sets it back to 0.
	 */
	private int index;
	/**
	 * Time of the first write, reset by each retry; half the elapsed send time is added to the
	 * response timeout.
	 */
	private long sentTime;

	private List<byte[]> chunks;
	private ResultCallback callback;
	private NotifyCallback dataListener;
	private ResponseTimeoutTask responseTask;
	/**
	 * Taken from the request's getFlags() and added to the response timeout once all chunks are
	 * sent.
	 */
	private int expectedDelay;


	public NoAckState(ConnectContext stateMachine, GattConnection gattTransport) {
		super(stateMachine, gattTransport);
		timer = new Timer();
	}

	@Override
	public void start3(Object object) {
		CommandRequest requestData = (CommandRequest) object;

		dataListener = requestData.getCallback();
		callback = requestData.getSendCallback();
		byte[] payload = requestData.getData();

		chunks = chunkPlanner.encode(payload);

		index = 0;
		byte[] thisPacket = chunks.get(index);

		sentTime = System.currentTimeMillis();

		sending = true;

		// The retry budget for this request comes from getTimeout() and replaces the initial value
		// of 3.
		retryCount = requestData.getTimeout();

		gattTransport.write(thisPacket, callback);

		// Assigned after the first write is issued; it is only read when the last chunk's write
		// callback arrives.
		expectedDelay = requestData.getFlags();

	}

	/**
	 * 写回调
	 * 1、成功则继续发送下一包，全部发完后开始响应超时计时
	 * 2、失败则通知错误
	 */
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {    //ok，则发送下一个包
			index++;
			if (index < chunks.size()) {
				// 继续发下一包
				byte[] thisPacket = chunks.get(index);

				gattTransport.write(thisPacket, callback);
				// Example: with 3 chunks, the first success writes chunk 1 and reports
				// onProgress(3, 1).
				if (callback != null)
					callback.onProgress(chunks.size(), index);

			} else {                //发送完成
				if (callback != null)
					callback.onTimeout();                //发送完成时反馈
				// Cleared before the timer starts, so a reply from now on takes the
				// request-listener path and returns to state 2.
				sending = false;

				// Example: expectedDelay 50 ms and 300 ms spent sending give 50 + 150 = 200 ms;
				// expectedDelay 0 and 120 ms spent give 60, which is below 100, so 1001 is used.
				long expired = expectedDelay + (System.currentTimeMillis() - sentTime) / 2;

				if (expired < 100)                        //最小超时时间
				{
					expired = 1001;
				}

				responseTask = new ResponseTimeoutTask();
				timer.schedule(responseTask, expired);
			}
		} else {
			if (callback != null) {
				callback.onError(-2, "蓝牙状态异常");
			}
			// State 2 is entered after any write failure; a pending response task is cancelled first.
			if (responseTask != null) {
				responseTask.cancel();
				responseTask = null;
			}
			stateMachine.setMode(2);
		}
	}

	@Override
	public String getName() {
		return "无ACK收发";
	}

	/*	接收到OBU的指令响应*/
	private FrameHandler frameParser = new MultiFrameReceiver(new FrameHandler.PayloadCallback() {
		@Override
		public void onPayload(byte[] data) {
			if (data == null) {
				retry();                    //重试发送数据
			} else {
				if (responseTask != null) {
					responseTask.cancel();        //取消响应超时
					responseTask = null;
				}

				// A reply arriving while chunks are still being written goes to the machine's
				// response handler, and the state does not change.
				if (sending) {
					stateMachine.getResponseHandler().onData(data);
				} else {
					stateMachine.setMode(2);
					dataListener.onData(data);
				}
			}
		}
	});

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		frameParser.onFrame(characteristic.getValue());
	}

	/**
	 * 剩余重发次数
	 */
	private int retryCount = 3;
	private Timer timer;

	/*	当没有正常接收到响应的重发*/
	private void retry()
	{
		// Example: with a budget of 2, two calls resend and the third reports the error.
		if (retryCount > 0) {
			--retryCount;
			index = 0;        //重试
		} else {              //  重发次数为0，设备响应超时
			if (responseTask != null) {
				responseTask.cancel();
				responseTask = null;
			}
			if (callback != null) {
				callback.onError(-2, "重发次数为0，设备响应超时");
			}
			stateMachine.setMode(2);
			return;
		}

		// Cancelled before the resend so that a stale timer cannot fire retry() again.
		if (responseTask != null) {
			responseTask.cancel();
			responseTask = null;
		}

		sentTime = System.currentTimeMillis();

		byte[] thisPacket = chunks.get(index);
		// Resends only the chunk at index 0 and sets no new response timer here.
		gattTransport.writeNoResponse(thisPacket, callback);
	}

	/*	响应超时后重发*/
	public class ResponseTimeoutTask extends TimerTask {

		private ResponseTimeoutTask() {
		}

		/**
		 * Runs on the Timer thread, so retry() can run concurrently with the GATT callbacks.
		 */
		public void run() {
			retry();
		}

	}

}
