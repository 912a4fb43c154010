/*
 * Connects to an OBU over Bluetooth LE and runs blocking request-response exchanges with it.
 * connect scans for a device named GXETC…, opens GATT, and waits until service discovery and
 * notification setup mark the link ready. Each exchange sets busy, writes its bytes in 20-byte
 * chunks that onCharacteristicWrite chains, and polls until a GATT callback or a handler timeout
 * clears busy. Incoming notifications go to ObuCodec or ObuFrameReader, depending on whether the
 * fee7 service was found. Fields are shared by the calling thread, the binder callbacks and a
 * private handler thread.
 */
package com.garbebex.obusdkguangxi.protocol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.garbebex.obusdkguangxi.util.HexUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth manager for OBU device interaction.<br>
 * This class handles the below jobs:<br>
 * <li>Bluetooth communication</li>
 * <li>Bluetooth device scanning</li>
 * <li>Bluetooth device connection</li>
 * <li>Synchronous response handling</li>
 * <p>
 * There is a single instance accessed via the getInstance() method.<br>
 * 
 */
public class ObuManager
{
	private Context context;
	
	private ObuCodec codec;
	
	private ObuFrameReader frameReader;
	
	private Handler handler;
	/**
	 * Message codes for ObuHandler; their values only need to differ from each other.
	 */
	private static final int CALLBACK_TIMEOUT = 98632014;
	
	private static final int DELAY_TIMEOUT    = 76508921;
	
	private static final int MSG_STATE_CHANGED = 60965321;
	private static final int MSG_SERVICES_DISCOVERED = 86245868;
	
	private static ObuManager instance;

	private BluetoothGatt gatt;
	private BluetoothDevice device;
	private boolean connected = false;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Milliseconds allowed for a whole exchange, including all its chunks and verify commands, and
	 * for connection setup.
	 */
	private int responseTimeout = 5000;
	/**
	 * At 0, DELAY_TIMEOUT never resends and just ends the wait.
	 */
	private int maxRetries = 0;
	private byte[] pendingData;
	/**
	 * Part of pendingData already handed to the write characteristic; startWrite resets it and
	 * onCharacteristicWrite advances it.
	 */
	private int sentOffset;
	private int retryCount;
	/**
	 * Set by a blocking call before it starts work and cleared by releaseWait; awaitCallback polls
	 * it.
	 */
	boolean busy;
	
	private BluetoothGattCharacteristic writeChar;
	private BluetoothGattCharacteristic readChar;
	/**
	 * Defaults used until cacheServices replaces them with UUIDs found during discovery.
	 */
	private String serviceUuid = "0000fee9-0000-1000-8000-00805f9b34fb";
	private String writeCharUuid = "d44bc439-abfd-45a2-b575-925416129600";
	private String readCharUuid = "d44bc439-abfd-45a2-b575-925416129601";
	private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private boolean verifyAfterWrite = false;
	/**
	 * Commands sent after the main write in exchangeWithVerify; verifyIndex points at the next
	 * one.
	 */
	private byte[][] verifyData = null;
	private int verifyIndex;

	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// Forwarded so that state changes are handled on the handler thread, in order with the
			// timeout messages.
			handler.obtainMessage(MSG_STATE_CHANGED, status, newState, gatt).sendToTarget();
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Runs on the binder thread before the message is posted, so the handler sees the
				// new UUIDs. A failed discovery posts nothing, and connect then ends at
				// CALLBACK_TIMEOUT.
				cacheServices(gatt.getServices());
				handler.obtainMessage(MSG_SERVICES_DISCOVERED, status, 0, gatt).sendToTarget();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			HexUtil.toHex(characteristic.getValue());

			// A failed write sends nothing more; the wait then ends on a complete response or at
			// DELAY_TIMEOUT.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// The whole buffer has been acknowledged. Each verify command is sent once, in turn;
				// startWrite replaces pendingData, so this same callback chains its chunks. The flag
				// is updated before the write, so a callback that comes at once sees it.
				if (sentOffset == pendingData.length) {
					if (verifyAfterWrite) {
						// With two commands: after writeData the index becomes 1 and the flag
						// stays true, so command 0 goes out; after it, the index becomes 2 and the
						// flag turns false, so command 1 goes out; after that nothing follows.
						byte[] next = verifyData[verifyIndex++];
						verifyAfterWrite = verifyIndex < verifyData.length;
						startWrite(next);
					}
				} else if (sentOffset < pendingData.length) {
					// 向OBU写数据时，每隔一个分包大小 Sleep 50毫秒
					if (!useFee7Service && (sentOffset % codec.getChunkSize() == 0)) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					if (useFee7Service && (sentOffset % frameReader.getChunkSize() == 0)) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					// 若剩余待发送的数据不足20字节，全部发送完毕
					int len = (pendingData.length - sentOffset) < 20 ? (pendingData.length - sentOffset)
							: 20;
					// Chunks are at most 20 bytes; e.g. 250 bytes go out at offsets 0, 20, …, 240,
					// and with ObuCodec's size of 100 a 50 ms pause comes before the chunks at 100
					// and 200.
					byte[] toSend = Arrays.copyOfRange(pendingData, sentOffset, sentOffset + len);
					sentOffset += len;
					// write chunk data
					HexUtil.toHex(toSend);
					writeChar.setValue(toSend);
					ObuManager.this.gatt.writeCharacteristic(writeChar);
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			String uuid = characteristic.getUuid().toString();

			byte[] response = characteristic.getValue();

			// Routing depends only on useFee7Service, not on which exchange method started the
			// write; the first completed response ends the wait.
			if ((!useFee7Service && codec.appendFragment(response)) ||
					(useFee7Service && frameReader.appendFrame(response))) {
				// exit blocking state once the response is complete
				releaseWait();
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			// The notification setup write has finished, so characteristic writes can start.
			setReady(true);
			// Runs for any status, so a failed descriptor write still marks the link ready and
			// ends connect's wait.
			releaseWait();
			
		}
	};

	/**
	 * Blocking methods must not run on this HandlerThread: while they poll, it cannot handle the
	 * timeout messages that end their wait.
	 */
	private ObuManager(Context context) {
		this.context = context;
		codec = new ObuCodec();
		frameReader = new ObuFrameReader();
		
		HandlerThread thread = new HandlerThread("Bluetooth Handler Thread");
		thread.start();
		
		handler = new ObuHandler(thread.getLooper());
		
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * The first call's context is kept; later calls return the same instance whatever context they
	 * pass.
	 */
	public static ObuManager getInstance(Context context) {
		if (instance == null) {
			instance = new ObuManager(context);
		}
		return instance;
	}

	private boolean useFee7Service = false;
	public boolean hasFee7Service() {
		return useFee7Service;
	}
	
	/**
	 * Calls BluetoothGatt's hidden refresh method by reflection; any exception, such as the method
	 * being absent, gives false.
	 */
	private boolean refreshGatt(BluetoothGatt gatt) {
		try {
		    Method ref = gatt.getClass().getMethod("refresh");
		    if (ref != null) {
		        return (Boolean) ref.invoke(gatt);
		    }
		} catch (Exception e) {
		    Log.e("ObuManager", "An exception occured while refreshing device");
		}
		return false;
	}
	
	public void disconnect() {
		if (gatt != null) {
		    gatt.close();
		    gatt = null;
		}
		setReady(false);
	}

	/**
	 * Sends APDU data to OBU device.
	 * 
	 * @param data
	 *            Raw data which will be transmitted
	 */
	public synchronized byte[] exchangeData(byte[] data) {
		if (!isReady()) {
			return null;
		}
		
		// Frames hold at most 95 APDU bytes each. The codec is reset first so that fragments from
		// an earlier exchange are not joined to this reply.
		byte[] framesToSend = ObuCodec.encodeFrames(data);
		verifyAfterWrite = false;
		retryCount = 0;
		codec.reset();
		
		// set delay timeout
		handler.removeMessages(DELAY_TIMEOUT);
		// One timer covers every chunk and the reply; if it fires first, whatever the codec holds
		// is decoded, which can give null.
		handler.sendEmptyMessageDelayed(DELAY_TIMEOUT, responseTimeout);

		busy = true;
		startWrite(framesToSend);
		// wait for callback or timeout
		awaitCallback();
		// remove timeout handler
		handler.removeMessages(DELAY_TIMEOUT);

		return codec.takeResponse();
	}
	
	public synchronized byte[] exchangeRaw(byte[] pendingData) {
		if (!isReady()) {
			return null;
		}

		verifyAfterWrite = false;
		retryCount = 0;
		frameReader.reset();
		
		// set delay timeout
		handler.removeMessages(DELAY_TIMEOUT);
		handler.sendEmptyMessageDelayed(DELAY_TIMEOUT, responseTimeout);

		busy = true;
		// Bytes go out unchanged; the result is what ObuFrameReader gathered, or null if 8 bytes
		// or fewer arrived.
		startWrite(pendingData);
		// wait for callback or timeout
		awaitCallback();
		// remove timeout handler
		handler.removeMessages(DELAY_TIMEOUT);

		return frameReader.takeFrame();
	}
	
	/**
	 * Writes writeData and then, each once the last chunk before it is acknowledged, the
	 * verifyCommands in order. Only what ObuFrameReader collects is returned.
	 */
	public synchronized byte[] exchangeWithVerify(byte[] writeData, byte[]... verifyCommands) {
		verifyData = verifyCommands;
		verifyIndex = 0;
		// ready as guard of different operations
		if (!isReady()) {
			return null;
		}
		// With no verify commands this acts like exchangeRaw. The single DELAY_TIMEOUT set below
		// spans the write and every verify command, and replies to all of them collect in one
		// frameReader.
		verifyAfterWrite = verifyCommands.length > 0;
		retryCount = 0;
		frameReader.reset();
		// set delay timeout
		handler.removeMessages(DELAY_TIMEOUT);
		handler.sendEmptyMessageDelayed(DELAY_TIMEOUT, responseTimeout);

		busy = true;
		startWrite(writeData);
		// wait for callback or timeout
		awaitCallback();
		// remove timeout handler
		handler.removeMessages(DELAY_TIMEOUT);

		return frameReader.takeFrame();
	}

	/**
	 * Polls every 10 ms until releaseWait clears busy, from a GATT callback or the handler thread.
	 * Callers set busy before they start the operation, so a callback that comes first is not lost.
	 * An interrupt ends the wait early.
	 */
	private void awaitCallback() {
		try {
			while (busy) {
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void releaseWait() {
		busy = false;
	}

	private void startWrite(byte[] data) {
		pendingData = data;
		// Sends the first chunk, e.g. all 7 bytes of a 7-byte buffer or 20 of 50;
		// onCharacteristicWrite continues from sentOffset. Needs writeChar and gatt from a
		// finished connect.
		byte[] toSend = Arrays.copyOf(pendingData, pendingData.length < 20 ? pendingData.length : 20);
		sentOffset = toSend.length;
		HexUtil.toHex(toSend);
		writeChar.setValue(toSend);
		gatt.writeCharacteristic(writeChar);
	}
	
	/**
	 * Resends the current buffer from its start; during a verify sequence this is the command
	 * being written, not writeData.
	 */
	private void retryWrite() {
		retryCount++;
		startWrite(pendingData);
	}

	public boolean isReady() {
		return (gatt == null) ? false : connected;
	}

	private void setReady(boolean ready) {
		connected = ready;
	}
	
	private void onDisconnected() {
		if (gatt != null) {
			String name = gatt.getDevice().getName();
			gatt.close();
			gatt = null;
		}
		setReady(false);
	}

	/**
	 * Scans every service and characteristic: serviceUuid ends up as the last primary service,
	 * writeCharUuid as the last writable characteristic, and readCharUuid as the last one that can
	 * indicate but not write, even when they sit in different services. Seeing fee7 turns on
	 * ObuFrameReader routing, and nothing sets it back.
	 */
	private void cacheServices(List<BluetoothGattService> services) {
		int size = services.size();
		for (BluetoothGattService service : services) {
			String uuid = service.getUuid().toString();
			int type = service.getType();
			if (service.getType() == BluetoothGattService.SERVICE_TYPE_PRIMARY) {
				serviceUuid = service.getUuid().toString();
			}
			if (service.getUuid().toString().equals("0000fee7-0000-1000-8000-00805f9b34fb")) {
				useFee7Service = true;
			}
			List<BluetoothGattCharacteristic> characteristics = service
					.getCharacteristics();
			characteristics.size();
			for (BluetoothGattCharacteristic characteristic : characteristics) {
				String characteristicUuid = characteristic.getUuid()
						.toString();
				int type2 = characteristic.getProperties();

				if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
					writeCharUuid = characteristic.getUuid().toString();
				} else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
					readCharUuid = characteristic.getUuid().toString();
				}

			}
		}

	}
	
	/**
	 * Returns false without an enabled adapter or a scanned device. Otherwise it blocks until the
	 * link is ready or CALLBACK_TIMEOUT fires, and returns the readiness reached.
	 */
	public boolean connect() {
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			return false;
		}
		disconnect();
		startScan();
		if (device == null) {
			return false;
		}
		if (gatt != null) {
            refreshGatt(gatt);
            gatt.close();
        }
		setReady(false);
		// Set before connectGatt so that a fast setup which clears it is not missed.
		busy = true;
		gatt = device.connectGatt(context, false, gattCallback);
		// set delay timeout
		handler.removeMessages(CALLBACK_TIMEOUT);
		handler.sendEmptyMessageDelayed(CALLBACK_TIMEOUT, responseTimeout);
		// wait for callback or timeout
		awaitCallback();
		// remove timeout handler
		handler.removeMessages(CALLBACK_TIMEOUT);
		
		return isReady();
	}

	private static final int SCAN_TIMEOUT = 11111;
	private int scanTimeout = 20 * 1000;
	private void startScan() {
		// Blocks for up to scanTimeout (20 s) until onLeScan finds a device or SCAN_TIMEOUT stops
		// the scan; a timeout leaves device unchanged.
		busy = true;
		bluetoothAdapter.startLeScan(scanCallback);
		
		setReady(false);
		
		// set delay timeout
		handler.removeMessages(SCAN_TIMEOUT);
		handler.sendEmptyMessageDelayed(SCAN_TIMEOUT, scanTimeout);
		// wait for callback or timeout
		awaitCallback();
		// remove timeout handler
		handler.removeMessages(SCAN_TIMEOUT);
		
	}
	
	BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String name = device.getName();
			if (name == null) {
				return;
			}
			// Takes the first device whose advertised name starts with GXETC; devices without a
			// name are skipped.
			if (name.startsWith("GXETC")) {
				ObuManager.this.device = device;
				stopScan();
				handler.removeMessages(SCAN_TIMEOUT);
				releaseWait();
			}
		}
	};
	
	private void stopScan() {
		bluetoothAdapter.stopLeScan(scanCallback);
	}

	private class ObuHandler extends Handler {
		
		public ObuHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCAN_TIMEOUT:
				stopScan();
				releaseWait();
				break;
			case MSG_STATE_CHANGED:
				int newState = msg.arg2;
				// Stores the GATT from the callback; a connect starts discovery, a disconnect
				// closes and clears it. A disconnect does not end a running wait; its timeout
				// does.
				gatt = (BluetoothGatt) msg.obj;
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					gatt.discoverServices();
				}
				else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					onDisconnected();
				}
				break;
			case MSG_SERVICES_DISCOVERED:
				// Uses the UUIDs that cacheServices just stored. Any missing piece logs and
				// returns without releasing the wait, so connect ends at CALLBACK_TIMEOUT.
				BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
				if (service == null) {
					Log.e("ObuManager", "Can not get Service, UUID " + serviceUuid);
					return;
				}
				writeChar = service.getCharacteristic(UUID.fromString(writeCharUuid));
				readChar = service.getCharacteristic(UUID.fromString(readCharUuid));
				if (writeChar == null) {
					Log.e("ObuManager", "Can not get Write Characteristic");
					return;
				}
				if (readChar == null) {
					Log.e("ObuManager", "Can not get Read Characteristic");
					return;
				}
				
				writeChar.getWriteType();
				writeChar.getDescriptors().size();
				
				readChar.getWriteType();
				readChar.getDescriptors().size();
				// Enable notifications to read response
				boolean ok = gatt.setCharacteristicNotification(readChar, true);
				boolean descriptorPending = false;
				if (ok) {
					List<BluetoothGattDescriptor> list = readChar.getDescriptors();
					if (list != null && list.size() > 0) {
						for (BluetoothGattDescriptor descriptor : list) {
							if (!CCCD_UUID.equals(descriptor.getUuid())) {
								continue;
							}
							// Only the CCCD is written: indications for the fee7 service,
							// notifications otherwise.
							if (useFee7Service) {
								descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
							} else {
								descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							}
							descriptorPending = gatt.writeDescriptor(descriptor);
							break;
						}
					}
				}
				// Once the descriptor write is accepted, onDescriptorWrite sets readiness.
				if (descriptorPending) {
					break;
				}
				// Otherwise readiness is set even when enabling notifications failed.
				gatt.getDevice().getName();
				// upgrade ready field
				setReady(true);
				// cancel blocking state on setting notification
				releaseWait();
				break;
			case DELAY_TIMEOUT:
				// Resends only while ready, and re-arms the timer first so the retry gets a full
				// responseTimeout. Otherwise the caller resumes and takes whatever response was
				// gathered.
				if ((retryCount < maxRetries) && isReady()) {
					handler.removeMessages(DELAY_TIMEOUT);
					handler.sendEmptyMessageDelayed(DELAY_TIMEOUT, responseTimeout);
					retryWrite();
				} else {
					releaseWait();
				}
				break;
			case CALLBACK_TIMEOUT:
				// Connection setup ran out of time; clearing gatt and readiness makes connect
				// return false.
				if (gatt != null) {
					gatt.getDevice().getName();
					gatt.close();
					gatt = null;
				}
				setReady(false);
				
				releaseWait();
				break;
			default: break;
			}
		}
	};
}
