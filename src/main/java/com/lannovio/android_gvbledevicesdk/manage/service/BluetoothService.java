/*
 * Bound Android service that scans for BLE devices whose name starts with a fixed prefix, opens a
 * GATT link, and sets up two-way data exchange with the device. A connection runs as a chain of
 * callbacks: connect, then onConnectionStateChange, which starts service discovery.
 * onServicesDiscovered then calls setBleWriteReadService, which picks indication or notification
 * transport and writes the CCCD. onDescriptorWrite then hands the GATT object to
 * GVGBIndicationStrategy. Progress and failures are recorded in the shared
 * ServiceControl.mConnectStatus and announced with local broadcasts, and received bytes go to
 * GVGBTransmitStrategy. initialize() must run before connect, startDiscovery or cancelDiscovery,
 * because they all use bluetoothAdapter.
 */
package com.lannovio.android_gvbledevicesdk.manage.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannovio.android_gvbledevicesdk.manage.bean.ConnectStatus;
import com.lannovio.android_gvbledevicesdk.manage.manager.GVGBIndicationStrategy;
import com.lannovio.android_gvbledevicesdk.manage.manager.GVGBTransmitStrategy;
import com.lannovio.android_gvbledevicesdk.manage.utils.NomalUtils;
import com.solnorix.phantom.library.proxy.PluginInterceptService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BluetoothService extends PluginInterceptService {
	private final String TAG = "BluetoothService";
    public final static String ACTION_GATT_CONNECTED = "com.lannovio.newblesdk.service.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.lannovio.newblesdk.service.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES = "com.lannovio.newblesdk.service.ACTION_GATT_SERVICES";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.lannovio.newblesdk.service.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_FIND_DEVICE = "com.bluetooth.manage.ACTION_FIND_DEVICE";
	public final static String ACTION_START_SCAN = "com.bluetooth.manage.ACTION_START_SCAN";
	public final static String ACTION_STOP_SCAN = "com.bluetooth.manage.ACTION_STOP_SCAN";
	public final static String ACTION_SCAN_TIMEOUT = "com.bluetooth.manage.ACTION_SCAN_TIMEOUT";
	public final static String EXTRA_DATA = "com.bluetooth.manage.EXTRA_DATA";
	/**
	 * Static, and set by connect before the device check, so it holds the last requested address
	 * even when that call returns false.
	 */
	public static String bluetoothAddress = "";
	/**
	 * Standard Client Characteristic Configuration descriptor, written to turn on indications or
	 * notifications on the read characteristic.
	 */
	private static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
	private static UUID WRITE_UUID_NOTIFICATION = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	private static UUID READ_UUID_NOTIFICATION = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
	/**
	 * UUID.fromString parses hex without regard to case, so the capital letter does not change
	 * which characteristic is matched.
	 */
	private static UUID WRITE_UUID_INDICATION = UUID.fromString("0000feC7-0000-1000-8000-00805f9b34fb");
	private static UUID READ_UUID_INDICATION = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTED = 2;
	private static final int STATE_CONNECTING = 1;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothGatt bluetoothGatt;
	private BluetoothDevice device;
	private final IBinder iBinder = new ServiceBinder();
	/**
	 * Scan length in milliseconds; startDiscovery overwrites it before each scan.
	 */
	private long mScanPeriod = 10000;
	private List<BluetoothDevice> bluetoothDeviceList = new ArrayList<BluetoothDevice>();
	private String[] scanDeviceName = { "GV" };
	/**
	 * Static, so any instance's stopTimer or initTask replaces the single pending connect timeout.
	 */
	static TimerTask task = null;
	static Timer timer = null;
	private boolean mScanning = false;
	/**
	 * Delay in milliseconds before connectTimeout fires once initTask is called.
	 */
	private long mConnectPeriod = 30000;
	private Handler mHandler = new Handler();
	/**
	 * Chosen by setBleWriteReadService; it selects both the write and read characteristic UUIDs,
	 * and only type 0 reports write success to GVGBIndicationStrategy.
	 */
	private int dataTransmissionType = 0;	//数据传输方式，0 indication 1 nortify
	/**
	 * Stays true from connect until the first STATE_CONNECTED; reconnect attempts happen only
	 * while it is true, so a link that once came up is not retried after it drops.
	 */
	private boolean isConnectGatt = true;	//是否调用connectGatt
	/**
	 * Remaining automatic reconnect attempts, reset to 4 by every connect call.
	 */
	private int reConnectNum = 4;

	/**
	 * 初始化BluetoothAdapter
	 * */
	public void initialize() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * stopTimer runs first so that only one timeout is ever pending; the new task runs once, on
	 * the Timer's own background thread rather than the main thread.
	 */
	public void initTask() {
		stopTimer();
		task = new TimerTask() {
			public void run() {
				connectTimeout();
			}
		};
		timer = new Timer();
        timer.schedule(task, mConnectPeriod);
	}

	public static void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
	
	/**
	 * 连接硬件
	 * */
	public boolean connect(final String address) {
		// Retry state is reset here, before any old link is torn down, so each connect call starts
		// with a full set of retries.
		device = bluetoothAdapter.getRemoteDevice(address);
		isConnectGatt = true;
		reConnectNum = 4;
		// Only one GATT client is kept: any previous one is disconnected and closed before a new
		// connectGatt.
		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
			close();
		}
		bluetoothAddress = address;
		if (device != null) {
			NomalUtils.writeLog("start connect");
			Log.e(TAG, "start connect");
			// autoConnect false makes a direct connection attempt; the outcome arrives in
			// bluetoothGattCallback.
			bluetoothGatt = device.connectGatt(this, false,
					bluetoothGattCallback);
			if (bluetoothGatt == null) {
				Log.w(TAG, "bluetoothGatt is null.");
				return false;
			}
		} else {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		return true;
	}

	/**
	 * Maps the status at expiry to a timeout kind: FOUND_DEVICE means the link never came up, and
	 * CONNECT_GATT means the link came up but discovery did not finish. Any other unfinished state
	 * becomes CONNECT_TIMEOUT. The GATT client is then torn down and ServiceControl is told that
	 * the connection failed.
	 */
	private void connectTimeout() {
		if (ServiceControl.mConnectStatus == ConnectStatus.CONNECT_ALREADY
				|| ServiceControl.mConnectStatus == ConnectStatus.CONNECT_IDLE
				|| ServiceControl.mConnectStatus == ConnectStatus.SCAN_TIMEOUT) {
			return ;
		} else if (ServiceControl.mConnectStatus == ConnectStatus.FOUND_DEVICE) {
			Log.e(TAG, "连接gatt服务器超时：CONNECT_GATT_TIMEOUT");
			NomalUtils.writeLog("连接gatt服务器超时：CONNECT_GATT_TIMEOUT");
			ServiceControl.mConnectStatus = ConnectStatus.CONNECT_GATT_TIMEOUT;
		} else if (ServiceControl.mConnectStatus == ConnectStatus.CONNECT_GATT) {
			Log.e(TAG, "搜索服务超时：SERVICES_DISCOVERED_TIMEOUT");
			NomalUtils.writeLog("搜索服务超时：SERVICES_DISCOVERED_TIMEOUT");
			ServiceControl.mConnectStatus = ConnectStatus.SERVICES_DISCOVERED_TIMEOUT;
		} else {
			Log.e(TAG, "连接超时：CONNECT_TIMEOUT");
			NomalUtils.writeLog("连接超时：CONNECT_TIMEOUT");
			ServiceControl.mConnectStatus = ConnectStatus.CONNECT_TIMEOUT;
		}

		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
			close();
		}
		ServiceControl.connectFailCallback();
	}
	
	/**
	 * 断开连接硬件
	 * */
	public void disconnect() {
		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
		}
	}

	/**
	 * Calls BluetoothGatt's hidden refresh method through reflection; returns false for a null
	 * gatt or when any exception is thrown, such as the method not existing.
	 */
	public boolean refreshDeviceCache(BluetoothGatt gatt) {
		if (gatt != null) {
			try {
				BluetoothGatt localBluetoothGatt = gatt;
				Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
				if (localMethod != null) {
					return ((Boolean) localMethod.invoke(localBluetoothGatt));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 关闭硬件的蓝牙通道
	 * */
	public void close() {
		// Nulling the field makes the write methods return their "no gatt" result until the next
		// connect.
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
	}

	/**
	 * 回调方法
	 * */
	private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			Log.e(TAG, "status:" + status);
			NomalUtils.writeLog("status:" + status);
			// Setting isConnectGatt to false ends the retry window, and CONNECT_GATT makes a later
			// timeout report a discovery timeout. Discovery runs on the field bluetoothGatt, not
			// on the gatt parameter.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				isConnectGatt = false;
				ServiceControl.mConnectStatus = ConnectStatus.CONNECT_GATT;
				NomalUtils.writeLog("STATE_CONNECTED");
				bluetoothGatt.discoverServices();
				
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				NomalUtils.writeLog("STATE_DISCONNECTED");
				// close nulls bluetoothGatt before the branches run. A link that was fully up
				// reports a normal disconnect. Status 8 or 0 fails at once, and other statuses
				// retry while retries remain. Example: reConnectNum starts at 4, so four
				// reconnects run (4→3→2→1→0) and the fifth drop falls to the final branch.
				close();
				if (ServiceControl.mConnectStatus == ConnectStatus.CONNECT_ALREADY) {
					ServiceControl.mConnectStatus = ConnectStatus.DISCONNECTED;
					broadcastBleStatus(ACTION_GATT_DISCONNECTED, "断开连接");
				} else if (status == 8 || status == 0) {
					ServiceControl.mConnectStatus = ConnectStatus.CONNECT_GATT_FAIL;
					ServiceControl.connectFailCallback();
				} else if (reConnectNum > 0 && isConnectGatt == true) {
					reConnectNum--;
					// Reuses the device from the last connect; the new client replaces the one
					// just closed.
					bluetoothGatt = device.connectGatt(BluetoothService.this, false, bluetoothGattCallback);
				} else {
					ServiceControl.mConnectStatus = ConnectStatus.CONNECT_GATT_FAIL;
					ServiceControl.connectFailCallback();
				}	
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				NomalUtils.writeLog("onServicesDiscovered success");
				broadcastBleStatus(ACTION_GATT_SERVICES_DISCOVERED, "搜索到服务");
				// Only a successful discovery continues to characteristic setup.
				setBleWriteReadService();
			} else {
				NomalUtils.writeLog("onServicesDiscovered fail：" + status);
				// The gatt is torn down and the fail callback is made here.
				if (bluetoothGatt != null) {
					bluetoothGatt.disconnect();
					close();
				}
				ServiceControl.mConnectStatus = ConnectStatus.CONNECT_GATT_FAIL;
				ServiceControl.connectFailCallback();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			byte[] data = characteristic.getValue();
			if (data != null && data.length > 0) {
				// Values that are null or empty, and values from other characteristics, are
				// dropped.
				if (characteristic.getUuid().equals(READ_UUID_INDICATION) || characteristic.getUuid().equals(READ_UUID_NOTIFICATION)) {
					broadcastUpdate(EXTRA_DATA, characteristic);
				}
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				NomalUtils.writeLog("onDescriptorWrite success");
				// The strategy gets the GATT object only after the device accepts the CCCD write;
				// on failure the write is just logged and no handle is passed on.
				GVGBIndicationStrategy.setHandle(bluetoothGatt);
			} else {
				NomalUtils.writeLog("onDescriptorWrite fail");
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// In notification mode (type 1) write completions are only logged, not reported to
				// the strategy.
				if (dataTransmissionType == 0) {
					GVGBIndicationStrategy.SendDataSuccess();
				}
						
				NomalUtils.writeLog("onCharacteristicWrite success");
			} else {
				NomalUtils.writeLog("onCharacteristicWrite fail");
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				final BluetoothGattCharacteristic characteristic, int status) {
			// Read results are only logged; no data is passed on.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				NomalUtils.writeLog("onCharacteristicRead success");
			} else {
				NomalUtils.writeLog("onCharacteristicRead fail");
			}
		}
	};

	/**
	 * 查找硬件对应的WRITE_UUID，READ_UUID
	 * */
	private void setBleWriteReadService() {
		// Logs every service, then every characteristic under SERVICE_UUID, before choosing the
		// transport.
		for (BluetoothGattService bluetoothGattService : bluetoothGatt
				.getServices()) {
			NomalUtils.writeLog("server uuid:" + bluetoothGattService.getUuid().toString());
		}
		BluetoothGattService rxService = bluetoothGatt
				.getService(SERVICE_UUID);
		
		if (rxService != null) {
			for (BluetoothGattCharacteristic bluetoothGattCharacteristic : rxService.getCharacteristics()) {
				NomalUtils.writeLog("characteristic uuid:" + bluetoothGattCharacteristic.getUuid().toString());
			}
		}
		
		if (rxService != null) {
			// The indication write characteristic is preferred. The notification one is tried only
			// if it is absent, and with neither the method returns and leaves dataTransmissionType
			// unchanged.
			if (rxService.getCharacteristic(WRITE_UUID_INDICATION) != null) {
				NomalUtils.writeLog("获取INDICATION写特征值成功");
				setDataTransmissionType(0);
			} else {
				NomalUtils.writeLog("获取INDICATION写特征值失败");
				if (rxService.getCharacteristic(WRITE_UUID_NOTIFICATION) != null) {
					NomalUtils.writeLog("获取NOTIFICATION写特征值成功");
					setDataTransmissionType(1);
				} else {
					NomalUtils.writeLog("获取NOTIFICATION写特征值失败");
					return ;
				}
			}
			// The read characteristic must match the chosen mode: FFE4 for notification and FEC8
			// for indication.
			BluetoothGattCharacteristic bluetoothGattCharacteristic = rxService
					.getCharacteristic(getDataTransmissionType() == 1?READ_UUID_NOTIFICATION:READ_UUID_INDICATION);
			if (bluetoothGattCharacteristic == null) {
				NomalUtils.writeLog("获取读特征值失败");
				return ;
			}
			// This only turns on delivery inside the local stack; the CCCD write below is what
			// tells the device to start sending.
			bluetoothGatt.setCharacteristicNotification(
					bluetoothGattCharacteristic, true);
			BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic
					.getDescriptor(CCCD);

			if (descriptor != null) {
				if (dataTransmissionType == 0) {
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				} else if (dataTransmissionType == 1) {
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				}
			}
			bluetoothGatt.writeDescriptor(descriptor);
		}
	}

	public void setDataTransmissionType(int type) {
		dataTransmissionType = type;
	}

	public int getDataTransmissionType() {
		return dataTransmissionType;
	}

	/**
	 * Hands the service instance itself to clients that bind in the same process.
	 */
	class ServiceBinder extends Binder {
		public BluetoothService getService() {
			return BluetoothService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return iBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Result codes: 0 means the write was queued, 3 no GATT client, 4 no SERVICE_UUID service, 5
	 * no write characteristic for the current mode, and 6 writeCharacteristic returned false. A
	 * queued write is confirmed only later, in onCharacteristicWrite.
	 */
	public int writeTxCharacteristic(byte[] valueBytes) {
		int resultCode = 0;
		if (bluetoothGatt == null) {
			return 3;
		}
		BluetoothGattService rxService = bluetoothGatt
				.getService(SERVICE_UUID);
		if (rxService == null) {
			return 4;
		}
		boolean result = false;
		BluetoothGattCharacteristic txCharacteristic = rxService
				.getCharacteristic(getDataTransmissionType() == 1 ? WRITE_UUID_NOTIFICATION : WRITE_UUID_INDICATION);
		if (txCharacteristic == null) {
			return 5;
		}
		txCharacteristic.setValue(valueBytes);
		result = bluetoothGatt.writeCharacteristic(txCharacteristic);
		Log.i(TAG, "writeTxCharacteristic: " + NomalUtils.bytesToHexString(valueBytes, valueBytes.length) + ", result: " + result);
		if (!result) {
			resultCode = 6;
		}
		return resultCode;
	}
	
	/**
	 * Same lookup as writeTxCharacteristic, but any failure is folded into a plain false.
	 */
	public boolean writeData(byte[] data) {
		boolean result = false;
		
		if (bluetoothGatt == null) {
			return result;
		}
		
		BluetoothGattService rxService = bluetoothGatt
				.getService(SERVICE_UUID);
		if (rxService == null) {
			return result;
		}
		
		BluetoothGattCharacteristic bluetoothGattCharacteristic = rxService
				.getCharacteristic(getDataTransmissionType() == 1?WRITE_UUID_NOTIFICATION:WRITE_UUID_INDICATION);
		if (bluetoothGattCharacteristic == null) {
			return result;
		}
		
		bluetoothGattCharacteristic.setValue(data);
		if (bluetoothGatt != null) {
			result = bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
			Log.i(TAG, "indication send " + NomalUtils.bytesToHexString(data, data.length) + ", result: " + result);
		}
		
		return result;
	}

	/**
	 * Failures are written to resultCode[0] as -13, -14 or -15, so the array needs at least one
	 * slot. On success the slot is not touched, so callers must set it beforehand.
	 */
	public BluetoothGattCharacteristic getTxCharacteristic(int[] resultCode) {
		if (bluetoothGatt == null) {
			Log.e(TAG, "bluetoothGatt == null");
			resultCode[0] = -13;
			return null;
		}
		BluetoothGattService rxService = bluetoothGatt.getService(SERVICE_UUID);
		if (rxService == null) {
			Log.e(TAG, "rxService == null");
			resultCode[0] = -14;
			return null;
		}
		BluetoothGattCharacteristic txCharacteristic = null;
		if (getDataTransmissionType() == 1) {
			txCharacteristic = rxService.getCharacteristic(WRITE_UUID_NOTIFICATION);
		} else {
			txCharacteristic = rxService.getCharacteristic(WRITE_UUID_INDICATION);
		}
		
		if (txCharacteristic == null) {
			resultCode[0] = -15;
			Log.e(TAG, "txChar == null");
		}
		return txCharacteristic;
	}

	/**
	 * Tries the write up to three times, waiting 30 ms after each failure except the last. Trace:
	 * attempt 1 fails, delay; attempt 2 fails, delay; attempt 3 fails, count becomes 3, break,
	 * return false. The value is set on txChar even when there is no GATT client.
	 */
	public boolean writeData(BluetoothGattCharacteristic txChar, byte[] data) {
		txChar.setValue(data);
		
		if (bluetoothGatt == null) {
			Log.e(TAG, "bluetoothGatt is null");
			return false;
		} 
		
		int count = 0;
		boolean result = false;
		do {
			result = bluetoothGatt.writeCharacteristic(txChar);
			Log.e(TAG, "writeData-result：" + result);
			count++;
			if (count > 2) {
				break;
			}
			
			if (!result) {
				NomalUtils.delay(30);
			}
		}while(!result);
		
		return result;
	}
	
	/**
	 * Checks the UUID again, then passes the raw bytes and this service to
	 * GVGBTransmitStrategy.recvData; the action argument plays no part.
	 */
	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		if (READ_UUID_INDICATION.equals(characteristic.getUuid()) || READ_UUID_NOTIFICATION.equals(characteristic.getUuid())) {
			final byte[] data = characteristic.getValue();
			Log.e(TAG, "蓝牙收到:" + NomalUtils.bytesToHexString(data, data.length));
			GVGBTransmitStrategy.recvData(this, data);
		}
	}

	/**
	 * Sends the bytes as a local broadcast whose action and extra key are both EXTRA_DATA.
	 */
	private void broadcastUpdate(final byte[] data) {
		final Intent intent = new Intent(EXTRA_DATA);
		intent.putExtra(EXTRA_DATA, data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * 发送广播
	 */
	public boolean broadcastBleStatus(String action, String addition) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra(action, addition);
		return LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public boolean startDiscovery(long period) {
		Log.e(TAG, "startDiscovery");
		if (bluetoothAdapter == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		
		// Periods outside 2000–50000 ms fall back to 10000. Example: 1000 becomes 10000, 20000
		// stays 20000, and 60000 becomes 10000.
		if (period < 2000 || period > 50000) {
			mScanPeriod = 10000;
		} else {
			mScanPeriod = period;
		}
		
		scanLeDevice(true);
		return true;
	}
	
	public boolean cancelDiscovery() {
		Log.e(TAG, "cancelDiscovery");
		if (bluetoothAdapter == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		scanLeDevice(false);
		return true;
	}
	
	/**
	 * Runs on mHandler when the scan period ends. The mScanning check stops a timeout broadcast
	 * for a scan that has already been stopped.
	 */
	Runnable stopScanThread = new Runnable() {
		@Override
		public void run() {
			if (mScanning == false) {
				return ;
			}
			
			mScanning = false;
			bluetoothAdapter.stopLeScan(mLeScanCallback);
			broadcastBleStatus(ACTION_SCAN_TIMEOUT, "扫描超时");
		}
    };

    /**
     * mScanning guards against double starts and stops. The stop is posted before scanning begins,
     * and stopping early removes it so no stale timeout fires.
     */
    private void scanLeDevice(final boolean enable) {
    	Log.e(TAG, "scanLeDevice: enable = " + enable);
        if (enable) {
        	if (mScanning) {
        		return ;
        	}
        	// mHandler was built with the no-argument constructor, so this runnable runs on the
        	// looper of the thread that created the service.
        	mHandler.postDelayed(stopScanThread, mScanPeriod);
            mScanning = true;
            bluetoothDeviceList.clear();
            bluetoothAdapter.startLeScan(mLeScanCallback);
            broadcastBleStatus(ACTION_START_SCAN, "开始扫描");
        } else {
			if (!mScanning) {
        		return ;
        	}
			mHandler.removeCallbacks(stopScanThread);
            mScanning = false;
			bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }
    
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.e(TAG, "onLeScan thread id" + Thread.currentThread().getId());
			NomalUtils.writeLog("扫描回调");
			Log.e(TAG, "onLeScan");
			if (device != null) {
				Log.e(TAG, "name");
				Log.e(TAG, "address");
			} else {
				return ;
			}
			// bluetoothDeviceList is cleared when a scan starts, so a device matched once is
			// ignored until the next scan.
			if (isSameDevice(device)) {
				Log.e(TAG, "is same device");
				return ;
			}
			
			// The first device whose name passes checkGvBle ends the scan. The device is kept in
			// bluetoothDeviceList rather than put in the broadcast intent.
			if (device != null 
					&& device.getName() != null 
					&& device.getAddress() != null 
					&& checkGvBle(device.getName())) {
				NomalUtils.writeLog("name：" + device.getName());
				NomalUtils.writeLog("address：" + device.getAddress());
				Log.e(TAG, "connect name：" + device.getName());
				Log.e(TAG, "connect address：" + device.getAddress());
				bluetoothDeviceList.add(device);
				cancelDiscovery();
				broadcastBleStatus(ACTION_FIND_DEVICE, "扫描到设备");
			}
		}
	};
	
	/**
	 * BluetoothDevice equality compares hardware addresses, so the same device seen again is
	 * caught even as a different object.
	 */
	private boolean isSameDevice(BluetoothDevice device) {
		if (bluetoothDeviceList != null && bluetoothDeviceList.size() > 0) {
			for (BluetoothDevice findDevice : bluetoothDeviceList) {
				if (findDevice.equals(device)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Case-sensitive prefix test against scanDeviceName; null or empty names fail. Example:
	 * "GV-01" passes because substring(0, 2) is "GV", "G" fails the length test, and "gv1" fails
	 * the comparison.
	 */
	public boolean checkGvBle(String gvName) {
		if (gvName != null 
				&& gvName.length() > 0) {
			for (String tempName : scanDeviceName) {
				if (gvName.length() >= tempName.length() 
						&& tempName.equals(gvName.substring(0, tempName.length()))) {
					return true;
				}
			}
		}
		return false;
	}
}
