/*
 * Runs a bound Android service that scans for Bluetooth LE devices, connects to one over GATT,
 * turns on indications for the device's indicate characteristic, and relays data between the
 * device and BleApi. Scan callbacks store every device in a BleScanResult and remember the address
 * of a device named "Artc_Wechat", which the no-argument connect() uses. GATT callbacks move
 * mConnectionState from connecting to connected to disconnected and announce each step with
 * broadcast Intents whose actions getIntentFilter collects. Most GATT calls are posted to
 * mHandler, so they run one after another on that handler's thread. initialize() must run before
 * scanning or connecting, and the inner ArtcDevice returns -4 for every card operation until the
 * state is STATE_CONNECTED.
 */
package com.lanritor.bluetooth.manage;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.lannovio.android_gvbledevicesdk.manage.bean.CardConsumeRecord;
import com.lannovio.android_gvbledevicesdk.manage.bean.CardInformation;
import com.lannovio.android_gvbledevicesdk.manage.bean.CardOwner;
import com.lanritor.bean.CardTransactionRecord;
import com.lannovio.android_gvbledevicesdk.manage.bean.CreditForLoadResult;
import com.lanritor.bean.Device;
import com.lanritor.interfaces.IArtcDevice;
import com.lanritor.interfaces.IArtcService;
import com.lanritor.interfaces.IBleContants;
import com.lanritor.interfaces.IGattAttributes;
import com.lanritor.main.LogUtils;
import com.lanritor.utils.InterfaceApi;
import com.lanritor.utils.Tools;
import com.solnorix.phantom.library.proxy.PluginInterceptService;

import java.util.List;

/**
 * 蓝牙服务类负责与设备通信， IArtcService为操作接口 <br>
 * 注册接受服务广播：this.registerReceiver(mGattUpdateReceiver, ((ArtcBlueToothService)ipcService).getIntentFilter());
 */
 
public class ArtcBlueToothService extends PluginInterceptService implements IArtcService, IBleContants, IGattAttributes {
	private final static String TAG = ArtcBlueToothService.class.getSimpleName();

	/**
	 * Request code that reqOpenBt passes to startActivityForResult; the calling Activity matches
	 * it in onActivityResult.
	 */
	public static final int REQUEST_ENABLE_BT = 9999;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Set to STATE_CONNECTING when a connect task runs, to STATE_CONNECTED only in
	 * onServicesDiscovered after setNotificationWay succeeds, and back to STATE_DISCONNECTED when
	 * the link drops; getVersion and every ArtcDevice operation check it.
	 */
	private int mConnectionState = STATE_DISCONNECTED;

	/**
	 * These values belong to this class alone; onConnectionStateChange compares the
	 * BluetoothProfile states and sets these in their place.
	 */
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	private String mBluetoothDeviceName;
	/**
	 * Created in initialize(), so scanning and getScanResult depend on initialize() having run
	 * first.
	 */
	private BleScanResult mScanResults;
	/**
	 * Scan length in milliseconds; startDiscovery replaces it before each scan.
	 */
	private long mScanPeriod = 10 * 1000;
	/**
	 * Built with no Looper argument, so it uses the looper of the thread that constructs the
	 * service; every task posted here runs on that thread in posting order.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Start and stop both check this flag, so a second start while scanning is ignored, and a
	 * second stop (the timer after a manual cancel, or the reverse) does nothing.
	 */
	private boolean mScanning = false;
	/**
	 * Stays empty until a scan sees a device with the expected name; later matches overwrite it,
	 * and a new scan does not clear it.
	 */
	private String mArtcAddrees = "";
	private IArtcDevice mArtcDevice = new ArtcDevice();

	/**
	 * Receives the GATT events for the connection made in connect(); work that uses mBluetoothGatt
	 * is posted back to mHandler, so it runs on the same thread as connect() and close().
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		/**
		 * 监测连接的设备的连接状态
		 * @param newState 当前状态，可能为BluetoothProfile.STATE_CONNECTED 或 BluetoothProfile.STATE_DISCONNECTED
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// On link up the state stays STATE_CONNECTING; it becomes STATE_CONNECTED only after
			// services are discovered and indications are set up.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate("com.lanritor.bluetooth.le.ACTION_GATT_CONNECTED");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// close() can set mBluetoothGatt to null on the handler before this task
						// runs, hence the check.
						if (mBluetoothGatt != null) {
							mBluetoothGatt.discoverServices();
							BleApi.setHandle(mBluetoothGatt);
						} else {
							LogUtils.e("onConnectionStateChange mBluetoothGatt is null");
						}
					}

				});
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// BleApi's handle is cleared before the state change and the broadcast, so
				// receivers of ACTION_GATT_DISCONNECTED see BleApi with no handle.
				BleApi.setHandle(null);
				mConnectionState = STATE_DISCONNECTED;
				broadcastUpdate("com.lanritor.bluetooth.le.ACTION_GATT_DISCONNECTED");
			}
		}

		/**
		 * 获取服务状态，回调函数，
		 * @param gatt BluetoothGatt类型的,返回所有可以连接的服务
		 * @param status 返回 GATT_SUCCESS 表示可以获取成功
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// When discovery fails, nothing is broadcast and the state stays STATE_CONNECTING.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// When setNotificationWay returns false it has already broadcast
						// ACTION_DEVICE_NOT_SUPPORT or had its descriptor write refused; in either
						// case no connected state or SERVICES_DISCOVERED broadcast follows.
						boolean way = setNotificationWay();
						showMessage("way:" + way);
						if (way) {
							mConnectionState = STATE_CONNECTED;
							broadcastUpdate("com.lanritor.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
						}
					}
				});
			}
		}

		/**
		 * 读
		 * @param characteristic 读的特征值
		 * @param status 状态
		 */
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Reads and change notifications both go through the two-argument broadcastUpdate,
				// which passes indicate-characteristic payloads on to BleApi.
				broadcastUpdate("com.lanritor.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
			}
		}
		/**
		 * 特征值变化通知
		 * @param characteristic 变化的特征值
		 */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			LogUtils.e("onCharacteristicChanged");
			broadcastUpdate("com.lanritor.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
		}

		/**
		 * 将数据写入到BLE设备时会进入这个函数
		 */
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// The result is only logged; the connected state was already set when the write
			// request was accepted.
			LogUtils.e("onDescriptorWrite status:" + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				LogUtils.i("onDescriptorWrite: success");

			} else {
				LogUtils.i("onDescriptorWrite: fail");
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				LogUtils.i("onDescriptorRead");
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Only successful writes reach BleApi through SendDataSuccess; failures are just
				// logged and BleApi hears nothing about them.
				BleApi.SendDataSuccess();
			} else {
				LogUtils.i("onCharacteristicWrite: fail");
			}
		}
	};

	/**
	 * Returned from onBind; in-process clients cast it to LocalBinder and call getService() to
	 * reach this object.
	 */
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Sends the action with no extras; used for state changes and scan start and stop.
	 */
	private void broadcastUpdate(final String action) {
		Intent intent = new Intent(action);

		LogUtils.e("broadcastUpdate action:" + action);
		sendBroadcast(intent);

	}

	/**
	 * Only a non-empty value from the indicate characteristic is passed to BleApi.ringWrite,
	 * posted to the handler; the broadcast itself carries no data, so receivers learn only that
	 * something arrived.
	 */
	private void broadcastUpdate(String action, final BluetoothGattCharacteristic characteristic) {
		Intent intent = new Intent(action);

		if (UUID_INDICATE_CHARACTERISTICS.equals(characteristic.getUuid())) {
			final byte[] data = characteristic.getValue();

			if (data != null && data.length > 0) {
				LogUtils.i("receive data:" + Utils.bytesToHexString(data));

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						BleApi.ringWrite(data);
					}
				});

			}
		}

		sendBroadcast(intent);
	}

	/**
	 * Puts the string into the EXTRA_DATA extra; used by the scan callback to send the found
	 * device's address.
	 */
	private void broadcastUpdate(final String action, String data) {
		Intent intent = new Intent(action);
		intent.putExtra("com.lanritor.bluetooth.le.EXTRA_DATA", data);
		sendBroadcast(intent);
	}

	public class LocalBinder extends Binder {
		public ArtcBlueToothService getService() {
			return ArtcBlueToothService.this;
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtils.e("----------------------service onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * The manager is cached after the first success, but the adapter is fetched again and a new
	 * BleScanResult is made on each call, so calling it again drops earlier scan results. If the
	 * first call fails, mBluetoothAdapter stays null and startDiscovery, cancelDiscovery and
	 * connect return false.
	 */
	@Override
	public boolean initialize() {
		// For API level 18 and above, get a reference to BluetoothAdapter
		// through
		// BluetoothManager.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		mScanResults = new BleScanResult();
		return true;
	}

	/**
	 * 获取搜索结果
	 * @param lists 设备列表
	 * @return 如果有设备，返回true，否则返回false
	 */
	public boolean getScanResult(List<Device> lists) {
		// Appends to the caller's list rather than replacing it, and the result reflects only the
		// scan results; for example, a list already holding two devices with no scan results gives
		// false.
		List<Device> list = mScanResults.getAllDeviceList();
		lists.addAll(list);
		return list.size() != 0 ? true : false;
	}

	/**
	 * 新到搜索设备的回调函数, 用来接收回应
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {

			// Every advertisement is recorded with its RSSI; a device with no name gives getName()
			// null, which equalsIgnoreCase treats as no match.
			mScanResults.addDevice(device, rssi);
			if (BLE_NAME_ARTC_WECHAT.equalsIgnoreCase(device.getName())) {
				mArtcAddrees = device.getAddress();
				broadcastUpdate("com.lanritor.bluetooth.le.ACTION_FIND_DEVICE", device.getAddress());
				mBluetoothDeviceName = device.getName();
			}
		}
	};

	/**
	 * 设置搜索发送在固定时间后停止搜索
	 */
	Runnable stopScanThread = new Runnable() {
		@Override
		public void run() {
			// Normally removed by scanLeDevice(false); if a manual stop happened first, the flag
			// check makes this a no-op.
			if (!mScanning) {
				return;
			}

			mScanning = false;
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				LogUtils.i("stopScanThread: timeout");
			}

			// STOP_SCAN is broadcast even if the adapter is null, so listeners always hear the
			// timeout end.
			broadcastUpdate("com.lanritor.bluetooth.le.ACTION_STOP_SCAN");
		}
	};

	private void scanLeDevice(final boolean enable) {
		Log.i(TAG, "scanLeDevice: enable = " + enable);
		Log.i(TAG, "scanLeDevice: mScanning = " + mScanning);

		if (enable) {
			// A repeated start does not extend or restart the timer and keeps the results; a new
			// mScanPeriod set by startDiscovery applies only to the next scan.
			if (mScanning) {
				return;
			}

			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(stopScanThread, mScanPeriod);
			LogUtils.i("mBluetoothAdapter.startLeScan");

			// Results are cleared on each new scan, while mArtcAddrees keeps the last match from
			// earlier scans.
			mScanResults.clear();
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			broadcastUpdate("com.lanritor.bluetooth.le.ACTION_START_SCAN");
		} else {
			if (!mScanning) {
				return;
			}

			LogUtils.i("mBluetoothAdapter.stopLeScan");
			// Removing the pending timeout keeps an old timer from stopping a later scan early,
			// since stopScanThread only checks mScanning.
			mHandler.removeCallbacks(stopScanThread);
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			broadcastUpdate("com.lanritor.bluetooth.le.ACTION_STOP_SCAN");
		}
	}

	public boolean cancelDiscovery() {
		Log.i(TAG, "cancelDiscovery");
		if (mBluetoothAdapter == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		scanLeDevice(false);
		return true;
	}

	/**
	 * 开始搜索设备
	 * @param time 设置搜索时间
	 * @return 返回是否开始搜索
	 */
	public boolean startDiscovery(long time) {
		Log.i(TAG, "startDiscovery");
		if (mBluetoothAdapter == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// Bounds are inclusive; for example 1000 gives 10000, 30000 stays 30000, and 60000 gives
		// 10000.
		if (time >= 2000 && time <= 50000) {
			mScanPeriod = time;
		} else {
			mScanPeriod = 10 * 1000;
		}
		scanLeDevice(true);
		return true;
	}

	/**
	 * 设置连接设备
	 */
	public boolean connect() {
		// mArtcAddrees is empty until a scan finds a matching device; while empty, connect() returns false.
		if (TextUtils.isEmpty(mArtcAddrees)) {
			Log.w(TAG, "no scan find device address");
			return false;
		}
		// Uses the address of the last matching device the scan callback saw.
		return connect(mArtcAddrees);
	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 * 
	 * @param address The device address of the destination device.
	 * 
	 * @return Return true if the connection is initiated successfully. The
	 *         connection result is reported asynchronously through the
	 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         callback.
	 */
	@Override
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// Previously connected device. Try to reconnect.
		if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			// Reuse path for the same address with a kept GATT object: the reconnect is posted,
			// then Tools.delayms(500) runs and true is returned whatever mBluetoothGatt.connect()
			// later reports. close() clears mBluetoothDeviceAddress, so after close this path is
			// not taken.
			Log.i(TAG, "Trying to use an existing mBluetoothGatt for connection.");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mBluetoothGatt.connect()) {
						mConnectionState = STATE_CONNECTING;
						showMessage("BluetoothGatt connect suceess!!!---1111");
					} else {
						showMessage("BluetoothGatt connect fail!!!");
					}
				}

			});
			Tools.delayms(500);

			return true;
		}

		// A malformed address makes getRemoteDevice throw IllegalArgumentException instead of
		// returning.
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}

		// mBluetoothGatt and mBluetoothDeviceAddress are set only when this task runs, so true
		// means the connect was queued; autoConnect false makes it a single direct attempt, with
		// the outcome reported to onConnectionStateChange.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Connect to GATT, not automatically connect to the device
				// again.
				mBluetoothGatt = device.connectGatt(ArtcBlueToothService.this, false, mGattCallback);
				mBluetoothDeviceAddress = address;
				mConnectionState = STATE_CONNECTING;
			}
		});
		return true;
	}

	@Override
	public void disconnect() {
		LogUtils.e("-----------disconn");
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// When fully connected, BleApi.disconnect is tried once (the loop bound is 1) before the
		// link-level disconnect.
		if (mConnectionState == STATE_CONNECTED) {
			for (int i = 0; i < 1; i++) {
				LogUtils.e("-----------disconn-----"+i);
				if (BleApi.disconnect()) {
					break;
				}
			}
		}

		if (mBluetoothGatt != null) {
			// Disconnect keeps mBluetoothGatt so connect(address) can reuse it; the state becomes
			// disconnected only when the callback reports it, and close() is what releases the
			// object.
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					if (mBluetoothGatt != null) {
						LogUtils.i("-----------disconn-----close");
						mBluetoothGatt.disconnect();
					}
				}

			});
		}
	}

	/**
	 * 关闭设备
	 */
	@Override
	public void close() {
		if (mBluetoothGatt == null) {
			return;
		}
		Log.w(TAG, "mBluetoothGatt closed");
		// Clearing the address right away makes a following connect() build a new GATT object,
		// even if the posted close has not run yet.
		mBluetoothDeviceAddress = null;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mBluetoothGatt != null) {
					mBluetoothGatt.disconnect();
					mBluetoothGatt.close();
					mBluetoothGatt = null;
				}
			}
		});
	}

	/**
	 * Needs an active GATT object; the value comes back through onCharacteristicRead and the
	 * DATA_AVAILABLE broadcast.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	public final static boolean isWriteTypeNoRespone = false;

	/**
	 * 建立服务，源头
	 * @return 返回是否建立成功
	 */
	public boolean setNotificationWay() {
		// Called on the handler from onServicesDiscovered and needs a non-null mBluetoothGatt. The
		// service, write characteristic, indicate characteristic and its configuration descriptor
		// must all exist; if any is missing it broadcasts DEVICE_NOT_SUPPORT and returns false.
		// The result is that of writeDescriptor, which overwrites the
		// setCharacteristicNotification result.
		showMessage("setNotificationWay");
		boolean ret = false;
		BluetoothGattService RxService = mBluetoothGatt.getService(UUID_SERVICE);
		if (RxService == null) {
			showMessage("Rx service not found!");
			broadcastUpdate("com.lanritor.bluetooth.le.ACTION_DEVICE_NOT_SUPPORT");
			return false;
		}

		BluetoothGattCharacteristic writeCharacteristic = RxService.getCharacteristic(UUID_WRITE_CHARACTERISTICS);
		if (writeCharacteristic == null) {
			showMessage("writeCharacteristic not found!");
			broadcastUpdate("com.lanritor.bluetooth.le.ACTION_DEVICE_NOT_SUPPORT");
			return false;
		}

		BluetoothGattCharacteristic indicateCharacteristic = RxService.getCharacteristic(UUID_INDICATE_CHARACTERISTICS);
		if (indicateCharacteristic == null) {
			showMessage("indicateCharacteristic not found!");
			broadcastUpdate("com.lanritor.bluetooth.le.ACTION_DEVICE_NOT_SUPPORT");
			return false;
		}
		// This only routes changes of the characteristic to onCharacteristicChanged locally; the
		// device starts sending indications once the descriptor write below reaches it.
		ret = mBluetoothGatt.setCharacteristicNotification(indicateCharacteristic, true);

		BluetoothGattDescriptor descriptor = indicateCharacteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG); //INDICATE

		if (null == descriptor) {
			LogUtils.e("setNotificationWay() descriptor == null");
			broadcastUpdate("com.lanritor.bluetooth.le.ACTION_DEVICE_NOT_SUPPORT");
			return false;
		}

		descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

		// The read characteristic's descriptors are only logged and do not affect the result.
		BluetoothGattCharacteristic read_characteristic = RxService.getCharacteristic(UUID_READ_CHARACTERISTICS);
		if (read_characteristic != null) {
			List<BluetoothGattDescriptor> dlist = read_characteristic.getDescriptors();
			LogUtils.e("-----size:" + dlist.size());
			for (int z0 = 0; z0 < dlist.size(); z0++) {
				LogUtils.e("uuid:" + dlist.get(z0).getUuid());
			}
		}
		ret = mBluetoothGatt.writeDescriptor(descriptor);
		return ret;
	}

	/**
	 * 将数据写入服务中
	 * @param send 要写入的数据
	 */
	public void writeTxCharacteristic(byte[] send) {
		// Needs a non-null mBluetoothGatt, since getService is called on it directly; completion
		// arrives through onCharacteristicWrite, which reports success to BleApi.
		boolean ret = false;
		BluetoothGattService RxService = mBluetoothGatt.getService(UUID_SERVICE);
		showMessage("mBluetoothGatt null" + mBluetoothGatt);
		if (RxService == null) {
			showMessage("Rx service not found!");
			broadcastUpdate("com.lanritor.bluetooth.le.ACTION_DEVICE_NOT_SUPPORT");
			return;
		}
		BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(UUID_WRITE_CHARACTERISTICS);
		if (TxChar == null) {
			showMessage("Rx charateristic not found!");
			broadcastUpdate("com.lanritor.bluetooth.le.ACTION_DEVICE_NOT_SUPPORT");
			return;
		}

		TxChar.setValue(send);
		ret = mBluetoothGatt.writeCharacteristic(TxChar);

		Log.d(TAG, "write TXchar - status=" + ret);
	}

	/**
	 * 用于打印
	 * @param text 需要打印的参数
	 */
	private void showMessage(String text) {
		Log.e(TAG, "----showMessage----" + text);
	}

	/**
	 * Returns null while there is no GATT object, otherwise the services found by the last
	 * discovery.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			return null;
		}

		return mBluetoothGatt.getServices();
	}

	public void getRssi() {
		// Needs a non-null mBluetoothGatt; the value arrives in onReadRemoteRssi, which ignores
		// it.
		if (mBluetoothGatt.readRemoteRssi()) {
			Log.v("RSSI", "the RSSI value has been requested successfully");
		} else {
			Log.v("RSSI", "the RSSI value has been requested unsuccessfully");
		}
	}

	/**
	 * read reader's version
	 * 
	 * @return null -- connection is broken or read fail String -- read version
	 *         success
	 */
	public String getVersion() {
		// Returns null without calling BleApi unless the state is STATE_CONNECTED.
		if (mConnectionState != STATE_CONNECTED) {
			return null;
		}
		return BleApi.readVersion();
	}

	/**
	 * 设置参数
	 */
	public void setParameter(int[] data) {
		// No connection check here, unlike getVersion and the card operations.
		BleApi.setParameter(data);
	}

	/**
	 * Compared case-insensitively against advertised names in the scan callback.
	 */
	public static final String BLE_NAME_ARTC_WECHAT = "Artc_Wechat";

	/**
	 * 获取蓝牙名字
	 */
	public String getDeviceName() {
		// Set by the scan callback from the last matching device, not by the connection.
		return mBluetoothDeviceName;
	}

	/**
	 * 获取设备地址
	 */
	public String getDeviceMacAddress() {
		// Set when a posted connect task runs and cleared by close(), so it can differ from the
		// address the scan found.
		return mBluetoothDeviceAddress;
	}

	/**
	 * 判断是否支持低功耗蓝牙
	 */
	public static boolean isSupportBle(Context context) {
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			LogUtils.w("phone device ble is not support");
			return false;
		}
		return true;
	}

	/**
	 * 蓝牙是否已打开
	 */
	public boolean isEnabled() {
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return mBluetoothAdapter.isEnabled();
	}

	/**
	 * Returns false when there is no adapter or Bluetooth is already on; true only means the
	 * system request was shown, and the user's answer comes to the Activity with
	 * REQUEST_ENABLE_BT.
	 */
	public boolean reqOpenBt(Activity activity) {
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		if (mBluetoothAdapter.isEnabled()) {
			Log.e(TAG, "BluetoothAdapter isEnabled");
			return false;
		}
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		return true;
	}

	public int getConnectionState() {
		return mConnectionState;
	}

	/**
	 * A new filter on each call; it holds every action this class broadcasts, so a receiver
	 * registered with it hears all of them.
	 */
	public IntentFilter getIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lanritor.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.lanritor.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.lanritor.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.lanritor.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.lanritor.bluetooth.le.ACTION_DEVICE_NOT_SUPPORT");
		intentFilter.addAction("com.lanritor.bluetooth.le.ACTION_NOT_FIND_DEVICE");
		intentFilter.addAction("com.lanritor.bluetooth.le.ACTION_FIND_DEVICE");
		intentFilter.addAction("com.lanritor.bluetooth.le.ACTION_START_SCAN");
		intentFilter.addAction("com.lanritor.bluetooth.le.ACTION_STOP_SCAN");
		return intentFilter;
	}

	public IArtcDevice getDevice() {
		return mArtcDevice;
	}

	/**
	 * Each operation first checks for STATE_CONNECTED and returns -4 otherwise, then delegates to
	 * BleApi or InterfaceApi.
	 */
	private class ArtcDevice implements IArtcDevice {
		@Override
		public int readCardTransactionRecord(String AId, int timesOfTop, List<CardTransactionRecord> cardTransactionRecord) {
			if (mConnectionState != STATE_CONNECTED) {
				return -4;
			}
			return BleApi.readCardTransactionRecord(AId, timesOfTop, cardTransactionRecord);
		}

		@Override
		public int fastReadCardTransactionRecord(String AId, int timesOfTop, List<CardTransactionRecord> cardTransactionRecord) {
			if (mConnectionState != STATE_CONNECTED) {
				return -4;
			}
			return BleApi.fastReadCardTransactionRecord(AId, timesOfTop, cardTransactionRecord);
		}

		@Override
		public int readCardConsumeRecord(int timesOfTop, List<CardConsumeRecord> cardConsumeRecord) {
			if (mConnectionState != STATE_CONNECTED) {
				return -4;
			}
			return BleApi.readCardConsumeRecord(timesOfTop, cardConsumeRecord);
		}

		@Override
		public int fastReadCardTransactionRecord(String AId, int timesOfTop, byte[] cardTransactionRecord) {
			if (mConnectionState != STATE_CONNECTED) {
				return -4;
			}
			return BleApi.fastReadCardTransactionRecord(AId, timesOfTop, cardTransactionRecord);
		}

		@Override
		public int readCardOwnerRecord(String AId, CardOwner cardOwner) {
			if (mConnectionState != STATE_CONNECTED) {
				return -4;
			}
			return BleApi.readCardOwnerRecord(AId, cardOwner);
		}

		@Override
		public int cardCommand(String AId, byte[] outData) {
			if (mConnectionState != STATE_CONNECTED) {
				// Unlike the other operations, this also records status 65542 in BleApi.gRetStatus
				// before returning -4.
				BleApi.gRetStatus.setStatus(65542);
				return -4;
			}
			return BleApi.cardCommand(AId, outData);
		}

		@Override
		public int transCommand(boolean reRecvDataFlag, byte deviceSn, byte[] inData, int dataLen, byte[] recvData) {
			if (mConnectionState != STATE_CONNECTED) {
				return -4;
			}
			// reRecvDataFlag and deviceSn are not passed on, so both transCommand overloads make
			// the same BleApi call.
			return BleApi.transCommand(inData, dataLen, recvData);
		}

		public int transCommand(byte[] inData, int dataLen, byte[] recvData) {
			if (mConnectionState != STATE_CONNECTED) {
				return -4;
			}
			return BleApi.transCommand(inData, dataLen, recvData);
		}

	    public int readCardInfo(CpuCardInfo cardInfo)
	    {
	        if(mConnectionState != STATE_CONNECTED)
	        {
	            return -4;
	        }
	        return BleApi.ReadCpuCard(cardInfo);
	    }

		/**
		 * get card information
		 */
		@Override
		public int getCardInformation(CardInformation cardInfo) {
			if (mConnectionState != STATE_CONNECTED) {
				return -4;
			}
			// Goes through InterfaceApi instead of BleApi; the passed object is filled there.
			return InterfaceApi.getCardInformation(cardInfo);
		}

		/**
		 * Load credit (Get transaction mac1) : step1
		 */
		@Override
	    public int loadCreditGetMac1(int rechargeMoney, String terminalID, String terminalNumber, String transTime, String CardNum, CreditForLoadResult result) {
	        // Step 1 of a load, to be followed by loadCreditWriteCard; the state check runs per
	        // step, so a disconnect between the steps makes step 2 return -4.
	        if (mConnectionState != STATE_CONNECTED) {
	            return -4;
	        }
	        return InterfaceApi.loadCreditGetMac1(rechargeMoney, terminalID,  terminalNumber, transTime, CardNum,  result);
	    }

		/**
		 * Load credit (Write card command) : step2
		 */
		@Override
	    public int loadCreditWriteCard(String json, CreditForLoadResult result) {
	        // Step 2 of a load; takes the command as a JSON string and fills the same result type
	        // as step 1.
	        if (mConnectionState != STATE_CONNECTED) {
	            return -4;
	        }
	        return InterfaceApi.loadCreditWriteCard(json, result);
	    }
	}
}
