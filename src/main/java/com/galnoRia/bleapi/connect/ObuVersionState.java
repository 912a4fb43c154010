/*
 * State 7 waits 500 ms on a new thread, writes a fixed query, and then waits for the device's
 * reply. A 34-hex-digit reply that starts with a fixed prefix has a 16-hex-digit stamp taken out
 * and looked up in the record list that start3() builds. On a match, two frames built from the
 * record's signature, each ending in an XOR checksum, are written 100 ms apart; without a match
 * the machine moves to state 2 with the argument start3() received. One other fixed reply also
 * moves the machine to state 2.
 */
package com.galnoRia.bleapi.connect;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.galnoRia.bleapi.ResultCallback;
import com.galnoRia.bleapi.framing.FrameHandler;
import com.galnoRia.bleapi.framing.MultiFrameReceiver;
import com.galnoRia.bleapi.link.GattConnection;
import com.galnoRia.bleapi.link.HexUtils;
import com.galnoRia.bleapi.link.XorChecksum;

public class ObuVersionState extends AbstractGattState {

	/**
	 * Signature of the last record whose stamp matched the reply.
	 */
	private String matchedCommand = "";
	/**
	 * Hex digits 8 to 23 of the last matching reply, compared case-insensitively against each
	 * record's stamp.
	 */
	private String headerCode = "";

	public ObuVersionState(ConnectContext stateMachine, GattConnection gattTransport) {
		super(stateMachine, gattTransport);
	}

	@Override
	public void start3(Object object) {

		// Kept so that the later move to state 2 can pass the same argument on to that state's
		// start3.
		callbackData = object;

		// The record list is rebuilt each time this state is entered.
		versionRecordParser = new RecordParser(new Placeholder().getLabel());          //    建立版本库

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The query is written after this pause, on a separate thread rather than the
					// caller's.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				gattTransport.write(HexUtils.hexToBytes("518001D606"), new ResultCallback());      //      读取版本戳
			}
		}).start();
	}

	/*	收到版本戳的响应
	 * */
	private FrameHandler responseParser = new MultiFrameReceiver(new FrameHandler.PayloadCallback() {
		@Override
		public void onPayload(byte[] data) {
			if (data != null) {
				boolean matched = false;
				String hex = HexUtils.bytesToHex(data);
				if (hex.startsWith("c6") && hex.length() == 34) {
					headerCode = hex.substring(8, 24);
					// The loop does not stop at the first hit, so the last matching record's
					// signature wins.
					for (int i = 0; i < versionRecordParser.records.size(); i++) {
						if (headerCode.equalsIgnoreCase(versionRecordParser.records.get(i).getStamp())) {
							matchedCommand = versionRecordParser.records.get(i).getSignature();
							matched = true;
						}
					}
					if (matched) {
						new Thread(new Runnable() {
							@Override
							public void run() {

								// The signature needs at least 32 hex digits: the first 28 go into
								// the first frame and the next 4 into the second.
								String modifiedHeader = "5f8002D7" + matchedCommand.substring(0, 28);
								String body = "520002" + matchedCommand.substring(28, 32);

								// Each frame is sent with the XOR checksum of its own bytes
								// appended as hex.
								gattTransport.write(HexUtils.hexToBytes(modifiedHeader + XorChecksum.xorHex(HexUtils.hexToBytes(modifiedHeader))), new ResultCallback());
								try {
									// Keeps the two frames 100 ms apart.
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								gattTransport.write(HexUtils.hexToBytes(body + XorChecksum.xorHex(HexUtils.hexToBytes(body))), new ResultCallback());
							}
						}).start();
					} else {
							// With no matching record, the machine moves straight on to state 2.
							stateMachine.sendEvent(2, callbackData);
					}
				} else if (hex.equalsIgnoreCase("c701")) {
					stateMachine.sendEvent(2, callbackData);
				}


			}
		}
	});

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		responseParser.onFrame(characteristic.getValue());
	}

	/**
	 * 设备当前状态描述
	 *
	 * @return
	 */
	@Override
	public String getName() {
		return "检测OBU版本";
	}

	/**
	 * Set by start3() and read by the reply parser when it matches stamps.
	 */
	RecordParser versionRecordParser;
	Object callbackData;
}
