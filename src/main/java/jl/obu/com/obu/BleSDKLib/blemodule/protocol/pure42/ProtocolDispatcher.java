/*
 * Reassembles incoming 42-protocol notifications into frames and forwards their payloads. onData
 * collects BLE chunks in a WxFrameBuffer until the byte count matches the frame's length field.
 * dispatchFrames then parses the frame, validates first frames only, and passes the data to
 * FrameBuffer. FrameBuffer joins multi-frame messages and posts the result or an error code to its
 * own HandlerThread, where the SdkManager scan listener receives a DataBean plus the FrameSender.
 * start() must run before onData, and startBuffer() before a frame completes, because transport
 * and the buffer's handler stay null until then.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Pair;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.LogPrinter;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.DataReceiver;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.frame.WxFrameBuffer;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager.SdkManager;

/**
 * 接收42协议数据，拼接分包、校验后交给缓冲线程分发
 */

public class ProtocolDispatcher implements DataReceiver {

	/**
	 * True from the first chunk until a frame whose control starts with "80" is parsed, so it
	 * stays true across continuation frames.
	 */
	private boolean receiving = false;
	private WxFrameBuffer transport;
	/**
	 * Command byte of the current message, used to label error reports; continuation frames append
	 * their own first data byte.
	 */
	private String pendingHead = null;
	private final FrameBuffer buffer = new FrameBuffer();
	private static final ProtocolDispatcher instance;

	static {
		instance = new ProtocolDispatcher();
	}

	private ProtocolDispatcher() {
	}

	public static ProtocolDispatcher getInstance() {
		return instance;
	}

	/**
	 * 初始化接收端
	 */
	public void start() {
		transport = new WxFrameBuffer();
		transport.setTag("42");
	}

	@Override
	public void onData(String data) {
		receiving = true;
		try {
			data = data.toLowerCase().replace(" ", "").trim();
			if (data.startsWith("42")) {
				transport.reset();
				// The length byte follows the start tag and control byte, at characters 4 to 6.
				transport.setExpectedLength(HexCodec.parseHex(data.substring(4, 6)));
				transport.setData(data);
				transport.logFrame(data);
				dispatchFrames();
			} else {
				// Any chunk not starting with "42" is appended to the frame in progress.
				transport.setPacketCount(transport.getPacketCount() + 1);
				transport.logFrame(data);
				transport.setData(transport.getData() + data);
				dispatchFrames();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// ArrayIndexOutOfBoundsException maps to code 255 and any other exception to 161, and
			// both are labelled with pendingHead.
			if (e instanceof ArrayIndexOutOfBoundsException) {
				buffer.postError(new Pair<>(255, pendingHead));
			} else {
				buffer.postError(new Pair<>(161, pendingHead));
			}
		}
	}

	/**
	 * 检查数据真伪，处理分包和单包/分包末尾
	 */
	private void dispatchFrames() {
		// A frame is complete at length plus 4 bytes (start, control, length, BCC). For example,
		// length 05 needs 18 hex characters, and shorter data waits for more chunks.
		if (transport.getExpectedLength() + 4 != transport.getData().length() / 2) {
			return;
		}
		Double3Frame frame = FrameParser.parse(transport.getData());
		if(frame.getControl().startsWith("80")){
			pendingHead = frame.getData().substring(0,2);
			receiving = false;
			LogUtil.debugWithTag("Pure42ProtocolDispatche", "<< << 收到整包数据：" + pendingHead + "，数据帧：" + transport.getData());
			LogPrinter.getInstance().printWithTag("Pure42ProtocolDispatche", "<< << 收到整包数据：" + pendingHead + "，数据帧：" + transport.getData());
			if(!validate(frame,pendingHead)){
				return;
			}
			// isContinuation is false only for a control of exactly "80", so a single-frame
			// message is posted at once.
			buffer.append(frame.getData(),frame.isContinuation());
		}
		else{
			pendingHead += frame.getData().substring(0,2);
			// Later frames skip validation and flush the joined data when their remaining count
			// reaches 0.
			buffer.append(frame.getData(), frame.getRemaining() != 0);
		}
	}

	@Override
	public boolean isReceiving() {
		return receiving;
	}


	/**
	 * Parity is checked before BCC; the two failures post code 250 and 246 respectively.
	 */
	private boolean validate(Double3Frame frame, String pendingHead) {
		if (!frame.checkParity()) {
			LogUtil.errorWithTag("Pure42ProtocolDispatche", "奇偶校验不通过");
			LogPrinter.getInstance().printWithTag("Pure42ProtocolDispatche", "奇偶校验不通过");
			buffer.postError(new Pair<>(250, pendingHead));
			return false;
		}
		if (!frame.checkBcc()) {
			LogUtil.errorWithTag("Pure42ProtocolDispatche", "BCC校验不通过");
			LogPrinter.getInstance().printWithTag("Pure42ProtocolDispatche", "BCC校验不通过");
			buffer.postError(new Pair<>(246, pendingHead));
			return false;
		}
		return true;
	}

	/**
	 * 启动缓冲分发线程
	 */
	public void startBuffer() {
		buffer.start();
	}

	/**
	 * 清空缓冲分发线程中的消息
	 */
	public void stopBuffer() {
		buffer.stop();
	}

	public class FrameBuffer {
		private final int idleCode;
		private final int busyCode;
		/**
		 * Data of the current message's frames, emptied after each flush.
		 */
		private String accumulated = "";
		private Handler handler;

		public FrameBuffer() {
			idleCode = 0;
			busyCode = 1;

		}

		public void append(String data, boolean isRemain) {
			accumulated += data;
			if (!isRemain) {
				// what 0 carries the joined payload and what 1 an error pair.
				handler.obtainMessage(idleCode, accumulated).sendToTarget();
				accumulated = "";
			}
		}

		public void postError(Pair<Integer, String> pair) {
			handler.obtainMessage(busyCode, pair).sendToTarget();
		}

		public void start() {
			// Clears leftover data and starts a new handler thread on every call.
			accumulated = "";
			HandlerThread mHandlerThread = new HandlerThread("FrameDataBufferHandler");
			mHandlerThread.start();
			this.handler = new Handler(mHandlerThread.getLooper(), callback);
		}

		public void stop() {
			if (handler != null) {
				// Removes queued messages only; accumulated data is kept.
				handler.removeCallbacksAndMessages(null);
			}
		}

		Handler.Callback callback = new Handler.Callback() {

			public boolean handleMessage(Message msg) {


				final String data;

				if (msg.what == idleCode) {
					data = (String) msg.obj;
					SdkManager.getInstance().getScanListener().handle(new DataBean(data), FrameSender.getInstance());
				} else if (msg.what == busyCode) {
					// A failed frame reaches the listener as its command byte ("00" when none was
					// read) followed by the error code, e.g. "a1F6" for a BCC failure.
					Pair<Integer, String> error = (Pair<Integer, String>) msg.obj;
					String command = error.second == null ? "00" : error.second.substring(0, 2);
					SdkManager.getInstance().getScanListener().handle(new DataBean(command + HexCodec.intToHex(error.first, 1)), FrameSender.getInstance());
				}

				return true;
			}
		};
	}
}
