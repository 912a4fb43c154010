/*
 * Drives a Bluetooth LE OBU reader for IC-card work: it scans for readers, connects through the
 * MainConnect singleton, then sends card APDUs and parses the replies. Every card operation
 * follows the same pattern. It sets the static request fields (isConnectFlow, MainConnect.APDULIST
 * or strCmd/strApdu), starts BleApduFlow or BleCmdFlow, resets connectStatus to 0, and busy-waits
 * until connectStatus changes or TIME_OUT elapses. It then reads the static RecData and
 * readCardFlag. Because these fields are static, all instances share one request/response channel,
 * and the hasOpera flag keeps one instance from starting a second operation while one is running.
 */
package com.solnorix.etcobureader.jlobu.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solnorix.etcobureader.jlobu.connect.MainConnect;
import com.solnorix.etcobureader.jlobu.operation.Parsing;
import com.solnorix.etcobureader.jlobu.util.BluetoothHelper;
import com.solnorix.etcobureader.jlobu.util.EncodingUtil;
import com.solnorix.etcobureader.jlobu.util.SharedUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OBUManager {
	/**
	 * Name prefix that callbackblescan accepts first when connectDevice() scans without a bound
	 * address.
	 */
	public static String DeviceName = "JULI";

	/**
	 * Receives results from connectObu, sendObuCmd and EquipmentPowerDown; it must be set through
	 * initializeObu before those methods run, or their error paths dereference null.
	 */
	public BluetoothObuCallback callBack;
	public static int connectStatus = 0; // 连接状态0初始值.1成功.3超时.
	/**
	 * Read after each wait together with connectStatus; when it is false after a completed
	 * exchange, each card method reports that the card is not in place.
	 */
	public static boolean readCardFlag = false;

	/**
	 * Connection outcome polled by the connectDevice overloads: 0 means still waiting, 1
	 * connected, 2 device not found (set here by the mHandler what=2 case). Any other value is
	 * reported as a timeout.
	 */
	public static int nBleConnectResult;

	private Context mContext = null;
	private BluetoothDevice mDevice = null;
	private BluetoothGatt mGatt = null;
	/**
	 * Per-step wait limit in milliseconds for every card exchange loop; setTimeOutSecond keeps it
	 * within 5000..60000.
	 */
	private int TIME_OUT = 5000;
	private long startTime = 0;
	public static int isConnectFlow = 0; // 0连接设备，1发送APDU，2发送指令，3获取表面号
	private boolean bondDevice = false;
	/**
	 * Payload handed to BleCmdFlow; resetCard and doShakeHands set it just before starting the
	 * command flow.
	 */
	public static String strApdu = "";
	public static String strCmd = "";
	/**
	 * Response of the last exchange as a hex string. The card methods expect the last four
	 * characters to be the status word ("9000" for success, "6A83" for no record) and drop the
	 * first two characters before parsing data.
	 */
	public static String RecData = "";
	/**
	 * Busy flag for the card operations: each one returns a "business in progress" status while it
	 * is true, sets it on entry and clears it before returning, including on the caught-error
	 * path.
	 */
	private boolean hasOpera = false;
	public int nFlagScanFilter = 0;

	public static int isConnectFirst = 0;

	/**
	 * Holds the caller's list during getScanResult so the scan callback can fill it in place.
	 */
	private List<Device> deviceList = new ArrayList<Device>();

	private OBUManager obuManager = null;

	/**
	 * Reused as the elapsed-time counter of connectDevice()'s wait loop, in 500 ms steps up to
	 * 15000.
	 */
	private int timeOut = 15000;

	private OBUManager() {
	}

	/**
	 * Counts consecutive cardCommand timeouts; a successful 9000 reply resets it to 0.
	 */
	private int timeOutCount;

	public OBUManager(Context context) {
		super();
		Log.e("test", "JL接口OBUManager()-jar包版本V1.1.6.4");
		// mContext is always null on a new instance, so construction always initializes
		// MainConnect and enables Bluetooth. initializeObu repeats this only after
		// EquipmentPowerDown has cleared mContext.
		if (mContext == null) {
			mContext = context;

			// 由主类统一调度所有相关类
			MainConnect.getInstance().Initialize(mContext);
			BluetoothHelper.enable();
		}
	}

	/**
	 * 客户端初始化
	 *
	 * @param ctx
	 *            上下文
	 * @param callBack
	 *            初始化客户端回调接口
	 */
	public void initializeObu(Context ctx, BluetoothObuCallback callBack) {
		if (mContext == null) {
			mContext = ctx;

			// 由主类统一调度所有相关类
			MainConnect.getInstance().Initialize(mContext);
			BluetoothHelper.enable();
		}
		// The callback is replaced on every call, even when the context was already set, so a
		// later call redirects all callback events.
		this.callBack = callBack;

	}

	/**
	 * 连接蓝牙前准备
	 *
	 * @param device
	 *            蓝牙设备
	 * @param timeout
	 *            超时时间
	 * @return 是否准备成功
	 */
	public boolean connectObu(BluetoothDevice device, int timeout) {
		// Null input is reported through callBack and returns false, so initializeObu must already
		// have set the callback.
		if (device==null){
			callBack.onError("连接蓝牙，传入device为空","");
			return false;
		}
		String deviceName = device.getName();
		String MAC = device.getAddress();
		isConnectFlow = 0;
		// An existing usable link is reused: the result is set to connected and the flow runs with
		// stage 8 instead of starting a new connection. Either way the method returns true at
		// once, and the outcome arrives asynchronously.
		if (MainConnect.getInstance().canUse) {
			nBleConnectResult = 1;
			MainConnect.getInstance().BleConnectFlow(1, 8);

		} else {
			// A fresh connection replaces whatever device MainConnect held, and the given timeout
			// goes into MainConnect's shared connect timeout before the flow starts at stage 0.
			MainConnect.TIMEOUT_CONNECT = timeout;
			isConnectFirst = 1;
			MainConnect.getInstance().clearDevice();
			MainConnect.getInstance().setDevice(device);

			nStatusScan = 0;
			nBleConnectResult = 0;
			MainConnect.getInstance().BleConnectFlow(1, 0);

		}
		return true;
	}

	/**
	 * 发送蓝牙指令
	 *
	 * @param cmd
	 *            通道
	 * @param apdu
	 *            指令
	 */
	public void sendObuCmd(String cmd, String apdu) {

		// Refuses to overlap an operation already marked busy by the synchronous card methods.
		if (hasOpera) {
			callBack.onError("已有业务正在进行中","");
			return;
		}
		isConnectFlow = 1;
		hasOpera = true;

		// Channel "a3" passes apdu to MainConnect unchanged, so the caller must supply the already
		// framed APDU list. The busy flag is cleared right after the flow starts, and no reply is
		// awaited here.
		if (cmd.equalsIgnoreCase("a3")) {
			MainConnect.APDULIST = apdu;
			MainConnect.getInstance().BleApduFlow(1, 0);
			hasOpera = false;
		} else if (cmd.equalsIgnoreCase("d1")) {
			hasOpera = false;
			callBack.onReceiveObuCmd("c1", "00");
			return;
		} else {
			hasOpera = false;
			callBack.onError("channel错误","");
		}

	}

	/**
	 * 断开蓝牙
	 */
	public void EquipmentPowerDown() {
		Log.e("test", "JL接口EquipmentPowerDown()");
		try {
			// Unlike disconnectDevice, this also notifies callBack and, below, clears mContext, so
			// the next initializeObu call initializes MainConnect again.
			MainConnect.getInstance().close();
			Log.e("test", "onDisconnect断开成功");
			callBack.onDisconnect();
		} catch (Exception e) {
			callBack.onError("断开失败","");
		}
		MainConnect.getInstance().canUse = false;
		mContext=null;
	}

	/**
	 * 获取蓝牙设备列表
	 *
	 * @param nIsFilter
	 *            0默认显示所有设备.非0 显示设备名称前缀是“JL”或“JY”的设备
	 * @param deviceTmp
	 *            结果List
	 * @param timeout
	 *            超时时间
	 * @return 搜索结果
	 */
	public ServiceStatus getScanResult(int nIsFilter,
			List<Device> deviceTmp,long timeout) {
		Log.e("test", "JL接口getScanResult()");
		ServiceStatus obuServiceStatus = new ServiceStatus();

		// The filter flag is read by the scan callback, so it must be set before scanning starts.
		nFlagScanFilter = nIsFilter;
		// Scanning is refused while a link is usable; the caller has to disconnect first.
		if (MainConnect.getInstance().canUse) {
			obuServiceStatus.setServiceCode(-1);
			obuServiceStatus.setServiceInfo("当前已连接到:"
					+ MainConnect.getInstance().getDeviceName()
					+ ",要获取搜索结果请先断开连接");
			return obuServiceStatus;
		}
		// The caller's list becomes the result list and is emptied, so any earlier contents are
		// lost even when nothing is found.
		deviceList = deviceTmp;
		deviceTmp.clear();
		MainConnect.getInstance().InitBluetoothGatt();

		BluetoothHelper.startLeScan(callback);

		// Blocks the calling thread for the scan window, with the timeout clamped to 1000..30000
		// ms: 500 gives 1000, 45000 gives 30000, 8000 stays 8000.
		long startTime = System.currentTimeMillis();
		// 扫描时长限制在1秒到30秒之间
		while ((System.currentTimeMillis() - startTime) < (timeout < 1000 ? 1000
				: timeout > 30000 ? 30000 : timeout)) {
		}
		BluetoothHelper.stopLeScan(callback);
		if (deviceList.size() == 0) {
			obuServiceStatus.setServiceCode(-1);
			obuServiceStatus.setServiceInfo("没有搜索到设备");
			return obuServiceStatus;
		}
		// Sorting relies on Device's natural ordering; a single entry needs no sort.
		if (deviceList.size() > 1) {
			Collections.sort(deviceList);
		}
		obuServiceStatus.setServiceCode(0);
		obuServiceStatus.setServiceInfo("搜索到" + deviceList.size()
				+ "个设备");
		return obuServiceStatus;
	}

	/**
	 * Scan callback for getScanResult: unnamed advertisements are ignored, a device already in
	 * deviceList only gets its RSSI updated, and a new one is appended. Duplicates are decided by
	 * Device.equals against the scanned BluetoothDevice.
	 */
	private BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			if (device.getName() == null)
				return;
			Log.e("test", "JL接口已找到设备，连接 : device.getName() = " + device.getName());
			// Filter 0 keeps every named device; any other value keeps only names starting with
			// "JL" or "JY".
			if (nFlagScanFilter == 0) {
				int iFilterFlag = 0;
				for (Device deviceTmp : deviceList) {
					if (deviceTmp.equals(device)) {
						iFilterFlag = 1;
						deviceTmp.updateRssi(rssi);
						break;
					}
				}

				if (iFilterFlag == 0) {
					deviceList.add(new Device(device, device.getName(), device
							.getAddress(), rssi));
				}
			} else {
				if (device.getName().startsWith("JL")
						|| device.getName().startsWith("JY")) {
					int iFilterFlag = 0;
					for (Device deviceTmp : deviceList) {
						if (deviceTmp.equals(device)) {
							iFilterFlag = 1;
							deviceTmp.updateRssi(rssi);
							break;
						}
					}
					if (iFilterFlag == 0) {
						deviceList.add(new Device(device, device.getName(),
								device.getAddress(), rssi)

						);
					}

				}
			}

		}
	};

	/**
	 * Set to 1 by the connect-scan callbacks once a matching reader is found; reset to 0 before
	 * each scan so connectDevice() can tell whether the 3 s scan succeeded.
	 */
	int nStatusScan = 0;

	/**
	 * Scan callback for connectDevice() without a bound address: the first named device whose name
	 * starts with DeviceName, "juli" or "JL" stops the scan and becomes MainConnect's device, so
	 * later matches are never seen.
	 */
	@SuppressWarnings("deprecation")
	private BluetoothAdapter.LeScanCallback callbackblescan = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice deviceTemp, int rssi,
				byte[] scanRecord) {
			if (deviceTemp.getName() == null)
				return;

			Log.e("test", "JL接口已找到设备， deviceTmp.getName()=" + deviceTemp.getName());
			if (deviceTemp.getName().startsWith(DeviceName)) {
				BluetoothHelper.stopLeScan(callbackblescan);
				MainConnect.getInstance().setDevice(deviceTemp);
				nStatusScan = 1;
			} else if (deviceTemp.getName().startsWith("juli")) {
				BluetoothHelper.stopLeScan(callbackblescan);
				MainConnect.getInstance().setDevice(deviceTemp);
				nStatusScan = 1;
			} else if (deviceTemp.getName().startsWith("JL")) {
				BluetoothHelper.stopLeScan(callbackblescan);
				MainConnect.getInstance().setDevice(deviceTemp);
				nStatusScan = 1;
			}

		}
	};
	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that constructed this OBUManager. what=1 continues the connect flow at stage 2, and
	 * what=2 marks the device as not found before running stage 99.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e("tag", "handleMessage");
			switch (msg.what) {
				// Posted by callbackblescan1 once the wanted device is seen in a scan.
				case 1:
					Log.e("tag", "1111111111111111111111");
					MainConnect.getInstance().BleConnectFlow(1, 2);
					break;
				case 2:
					Log.e("tag", "22222222222222222222");
					// Setting 2 before the flow call lets the waiting connectDevice overloads
					// report "device not found" (code -3) instead of a timeout.
					nBleConnectResult = 2;
					MainConnect.getInstance().BleConnectFlow(1, 99);
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Scan callback used to re-find the device already stored in MainConnect: the matching device
	 * stops the scan, is stored again, and hands the next connect stage to mHandler instead of
	 * running it on the scan callback thread.
	 */
	@SuppressWarnings("deprecation")
	public BluetoothAdapter.LeScanCallback callbackblescan1 = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice deviceTemp, int rssi,
							 byte[] scanRecord) {
			if (deviceTemp.getName() == null)
				return;

			Log.e("test", "连接设备 : deviceTmp.getName() = " + deviceTemp.getName());
			if (deviceTemp.equals(MainConnect.getInstance().device)) {
				BluetoothHelper.stopLeScan(callbackblescan1);
				MainConnect.getInstance().setDevice(deviceTemp);
				nStatusScan = 1;
				Message msgTemp = new Message();
				msgTemp.what = 1;
				mHandler.sendMessage(msgTemp);
			}

		}
	};
	/**
	 * Detail code from the last connectDevice() call, read through getSelfCode: 0 connected, -3
	 * not found, -1 timed out, -4 Bluetooth adapter missing or disabled; -1 before any call.
	 */
	private int mSelfCode = -1;

	/**
	 * Blocking connect to a given device: the flow starts asynchronously and this thread sleeps in
	 * 10 ms steps until nBleConnectResult leaves 0. No time limit is kept here, so the method
	 * returns only when the flow or mHandler changes that field.
	 */
	@SuppressWarnings("deprecation")
	public ServiceStatus connectDevice(BluetoothDevice deviceTemp, int timeout) {
		Log.e("test", "JL接口connectDevice(" + deviceTemp.getName() + ","
				+ deviceTemp.getAddress() + ")");
		startTime = System.currentTimeMillis();
		ServiceStatus obuServiceStatus = new ServiceStatus();
		isConnectFlow = 0;

		if (MainConnect.getInstance().canUse) {
			nBleConnectResult = 1;
			MainConnect.getInstance().BleConnectFlow(1, 8);
		} else {
			MainConnect.TIMEOUT_CONNECT = timeout;
			isConnectFirst = 1;
			MainConnect.getInstance().clearDevice();
			MainConnect.getInstance().setDevice(deviceTemp);

			nBleConnectResult = 0;
			MainConnect.getInstance().BleConnectFlow(1, 0);

			while (nBleConnectResult == 0)
			{
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		Log.e("test", "while end  " + nBleConnectResult);
		// Maps the outcome to a status: 1 gives code 0, 2 gives code -3 "not found", and anything
		// else gives code -1 "connection timeout". On failure canUse is also cleared, so the next
		// connect starts a fresh flow.
		if (nBleConnectResult == 1) {
			obuServiceStatus.setServiceCode(0);
			obuServiceStatus.setServiceInfo("连接成功");

		} else {
			obuServiceStatus.setServiceCode(-1);
			MainConnect.getInstance().canUse = false;

			if (nBleConnectResult == 2) {
				obuServiceStatus.setServiceCode(-3);
				obuServiceStatus.setServiceInfo("未找到设备！");
			} else {
				obuServiceStatus.setServiceInfo("连接超时");
			}

		}

		// Clears Parsing's leftover data after every connect attempt, so data from an earlier link
		// is not carried into the new one.
		Parsing.strDataLast = "";

		return obuServiceStatus;
	}

	public ServiceStatus connectDevice(String name, String address) {
		Log.e("test", "JL接口connectDevice(" + name + "," + address + ")");
		startTime = System.currentTimeMillis();
		ServiceStatus obuServiceStatus = new ServiceStatus();
		// A malformed MAC string fails with code -2 before any state is touched. The name argument
		// is only logged.
		if (!BluetoothAdapter.checkBluetoothAddress(address)) {
			obuServiceStatus.setServiceCode(-2);
			obuServiceStatus.setServiceInfo("蓝牙地址格式不正确");
			return obuServiceStatus;
		}

		isConnectFlow = 0;
		if (MainConnect.getInstance().canUse) {
			nBleConnectResult = 1;
			MainConnect.getInstance().BleConnectFlow(1, 8);
		} else {
			// Unlike the device overload, this path leaves MainConnect.TIMEOUT_CONNECT as it was.
			isConnectFirst = 1;
			MainConnect.getInstance().clearDevice();
			MainConnect.getInstance().setDevice(
					BluetoothAdapter.getDefaultAdapter()
							.getRemoteDevice(address));

			nBleConnectResult = 0;
			MainConnect.getInstance().BleConnectFlow(1, 0);
			while (nBleConnectResult == 0) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		Log.e("test", "while end  " + nBleConnectResult);
		if (nBleConnectResult == 1) {
			obuServiceStatus.setServiceCode(0);
			obuServiceStatus.setServiceInfo("连接成功");

		} else {
			obuServiceStatus.setServiceCode(-1);
			MainConnect.getInstance().canUse = false;

			if (nBleConnectResult == 2) {
				obuServiceStatus.setServiceCode(-3);
				obuServiceStatus.setServiceInfo("未找到设备！");
			} else {
				obuServiceStatus.setServiceInfo("连接超时");
			}
		}

		Parsing.strDataLast = "";

		return obuServiceStatus;
	}

	/**
	 * Connects without arguments: a bound address saved through setBondDevice is connected
	 * directly, otherwise a 3 s scan looks for a reader by name prefix. The wait is then capped at
	 * 15000 ms, and mSelfCode records a detailed outcome beside the returned status.
	 */
	public ServiceStatus connectDevice() {
		Log.e("test", "JL接口connectDevice()");
		startTime = System.currentTimeMillis();
		ServiceStatus obuServiceStatus = new ServiceStatus();
		isConnectFlow = 0;
		if (MainConnect.getInstance().canUse) {
			nBleConnectResult = 1;
			MainConnect.getInstance().BleConnectFlow(1, 8);
		} else {
			isConnectFirst = 1;
			nBleConnectResult = 0;
			if (getBondDevice()) {
				String add = SharedUtil.getSaveAddress(mContext);
				MainConnect.getInstance().clearDevice();
				MainConnect.getInstance().setDevice(
						BluetoothAdapter.getDefaultAdapter()
								.getRemoteDevice(
										SharedUtil.getSaveAddress(mContext)));

				MainConnect.getInstance().BleConnectFlow(1, 0);
			} else {
				// The scan runs while this thread sleeps a fixed 3000 ms; callbackblescan sets
				// nStatusScan when it finds a match.
				nStatusScan = 0;
				MainConnect.getInstance().InitBluetoothGatt();
				BluetoothHelper.startLeScan(callbackblescan);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}

				// When nothing matched, the scan is stopped here because the callback only stops
				// it on a match. The status code is -1, while mSelfCode records -3.
				if (nStatusScan == 0) {
					BluetoothHelper.stopLeScan(callbackblescan);
					obuServiceStatus.setServiceCode(-1);
					obuServiceStatus.setServiceInfo("未找到设备！");
					mSelfCode = -3;
					return obuServiceStatus;
				}

				MainConnect.getInstance().BleConnectFlow(1, 2);
			}

			// The counter goes up 500 per sleep, so the loop gives up after 30 sleeps (15000 ms)
			// and leaves nBleConnectResult at 0, which is then reported as a timeout.
			timeOut = 0;
			while (nBleConnectResult == 0) {
				try {
					if (timeOut == 15000) {
						timeOut = 0;
						break;
					}

					Thread.sleep(500);
					timeOut = timeOut + 500;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
		Log.e("test", "while end  " + nBleConnectResult);
		if (nBleConnectResult == 1) {
			mSelfCode = 0;
			obuServiceStatus.setServiceCode(0);
			obuServiceStatus.setServiceInfo("连接成功");

		} else {
			obuServiceStatus.setServiceCode(-1);
			MainConnect.getInstance().canUse = false;
			if (nBleConnectResult == 2) {
				obuServiceStatus.setServiceInfo("未找到设备！");
			} else {
				obuServiceStatus.setServiceInfo("连接超时");
			}
			// A failure while the adapter is absent or off becomes -4 regardless of the flow
			// result, so the caller can tell a disabled radio from a missing reader.
			if (isBleOk()) {
				if (nBleConnectResult == 2) {
					mSelfCode = -3;
				} else {
					mSelfCode = -1;
				}
			} else {
				mSelfCode = -4;
			}
		}
		Parsing.strDataLast = "";
		return obuServiceStatus;
	}

	public int getSelfCode() {
		return mSelfCode;
	}

	/**
	 * Checks the default adapter only; it does not look at the link state.
	 */
	private boolean isBleOk() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return false;
		} else {
			return adapter.isEnabled();
		}
	}

	/**
	 * The value is compared as milliseconds and clamped to 5000..60000: 3000 gives 5000, 90000
	 * gives 60000, 20000 is kept.
	 */
	public void setTimeOutSecond(int time) {
		Log.e("test", "setTimeOutSecond() timeout=" + time);
		if (time > 1000 * 60) {
			TIME_OUT = 1000 * 60;
		} else if (time < 5000) {
			TIME_OUT = 5000;
		} else {
			TIME_OUT = time;
		}
	}

	/**
	 * Sends the reset command through the command flow and waits for the reply like the other card
	 * steps. Here the outcome is only logged and never checked, so callers get no failure from a
	 * timeout; they only see the final connectStatus and RecData.
	 */
	public void resetCard() throws Exception {
		try {
			MainConnect.currentPack = null;
			isConnectFlow = 2;
			strApdu = "0012000000";
			MainConnect.getInstance().BleCmdFlow(1, 0);
			// The handshake marker is set after the flow call returns, so the reply handling in
			// MainConnect reads it only after BleCmdFlow has come back.
			MainConnect.nIsShakehand = 1;

		} catch (Exception e) {
			e.printStackTrace();
			throw new NullPointerException("选1001异常:" + e.getMessage());
		}

		connectStatus = 0;
		MainConnect.nIsCheckLast = 0;

		startTime = System.currentTimeMillis();
		// Spins on the CPU with no sleep: it leaves only when another thread sets connectStatus or
		// the elapsed time passes TIME_OUT, which sets 3.
		while (connectStatus == 0) {
			if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
				connectStatus = 3;
			}
		}
		Log.e("test", "while end  " + connectStatus);
		Log.e("test", "JL接口接收到数据：" + RecData);
	}

	/**
	 * Reads card data in up to four steps (an optional reset, then select, file read and balance),
	 * each waited on in turn. The card fields are filled only after every step has answered 9000.
	 */
	public ServiceStatus getCardInformation(CardInformation cardInfo) {
		if (hasOpera == true) {
			ServiceStatus servicestatus = new ServiceStatus();
			servicestatus.setServiceCode(-1);
			servicestatus.setServiceInfo("已有业务正在进行中");
			return servicestatus;
		}
		hasOpera = true;
		Log.e("test", "JL接口getCardInformation()");
		ServiceStatus servicestatus = new ServiceStatus();
		strCmd = "A001";
		// Every step failure is thrown as a NullPointerException carrying a message. The outer
		// catch turns it into code -1, with the text in the message field rather than the service
		// info.
		try {
			// 复位
			if (MainConnect.newProtocol == true)
			{

				try {
					MainConnect.currentPack = null;
					isConnectFlow = 2;
					strApdu = "0012000000";
					MainConnect.getInstance().BleCmdFlow(1, 0);
					MainConnect.nIsShakehand = 1;

				} catch (Exception e) {
					e.printStackTrace();
					throw new NullPointerException("选1001异常:" + e.getMessage());

				}

				connectStatus = 0;
				MainConnect.nIsCheckLast = 0;

				startTime = System.currentTimeMillis();
				// Each wait uses the same start time and TIME_OUT, so with the default 5000 every
				// step gets up to 5 s.
				while (connectStatus == 0) {
					if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
						connectStatus = 3;
					}
				}
				Log.e("test", "while end  " + connectStatus);
				if (connectStatus != 1){
					throw new NullPointerException("卡复位超时");
				}else if(!readCardFlag){
					throw new NullPointerException("请将卡片放好");
				}
				Log.e("test", "JL接口接收到数据：" + RecData);
			}

			// 选1001目录
			try {
				isConnectFlow = 1;
				MainConnect.APDULIST = "010700A40000021001";
				MainConnect.getInstance().BleApduFlow(1, 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("选1001异常:" + e.getMessage());
			}

			connectStatus = 0;
			MainConnect.nIsCheckLast = 0;

			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException("选1001目录超时");
			}else if(!readCardFlag){
				throw new NullPointerException("请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException("选1001目录失败");
			}

			// 读0015文件
			try {
				isConnectFlow = 1;
				MainConnect.APDULIST = "010500B095002B";
				MainConnect.getInstance().BleApduFlow(1, 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("选0015异常:" + e.getMessage());
			}

			connectStatus = 0;
			// Sets the expected reply length and the last-packet check before the wait starts, so
			// MainConnect can judge when this longer reply is complete.
			MainConnect.nCurrDataLen = 46;
			MainConnect.nIsCheckLast = 1;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
					connectStatus = 3;
				}
			}

			if (connectStatus != 1) {
				throw new NullPointerException("选0015文件超时");
			}else if(!readCardFlag){
				throw new NullPointerException("请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException("选0015文件失败");
			}
			// Drops the two leading characters and the four-character status word, leaving only
			// the file contents for the fixed offsets below.
			String file15 = RecData.substring(2, RecData.length() - 4);
			Log.e("test", "file0015=" + file15);

			// 处理读取卡片余额
			try {
				isConnectFlow = 1;
				MainConnect.APDULIST = "0105805C000204";
				MainConnect.getInstance().BleApduFlow(1, 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("读余额异常" + e.getMessage());
			}

			connectStatus = 0;
			MainConnect.nCurrDataLen = 7;
			MainConnect.nIsCheckLast = 1;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
					connectStatus = 3;
				}
			}
			if (connectStatus != 1) {
				throw new NullPointerException("读余额超时");
			}else if(!readCardFlag){
				throw new NullPointerException("请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException("读余额失败");
			}
			String balance = RecData.substring(2, RecData.length() - 4);
			Log.e("test", "balance=" + balance);

			servicestatus.setServiceCode(0);
			servicestatus.setServiceInfo("获取卡片信息成功");
			// Fixed hex offsets into the file: provider 0..16 (8 bytes, decoded to text), type
			// 16..18, version 18..20, card id 20..40, signed and expiry dates 40..48 and 48..56,
			// plate 56..80 (decoded), user type 80..82, plate color 82..86. A shorter reply throws
			// and is reported as code -1.
			cardInfo.setProvider(EncodingUtil.HexToAsciiStringSubXXByFlag(
					file15.substring(0, 16), 0, 1));
			cardInfo.setCardType(file15.substring(16, 18));
			cardInfo.setCardVersion(file15.substring(18, 20));
			cardInfo.setCardid(file15.substring(20, 40));
			cardInfo.setSignedDate(file15.substring(40, 48));
			cardInfo.setExpireddate(file15.substring(48, 56));
			cardInfo.setVehicleNumber(EncodingUtil
					.HexToAsciiStringSubXXByFlag(file15.substring(56, 80),
							0, 1));
			cardInfo.setUserType(file15.substring(80, 82));
			cardInfo.setPlateColor(file15.substring(82, 86));
			// The vehicle mode is not read from the card; it is always reported as "00".
			cardInfo.setVehicleMode("00");

			int nBalance = 0;
			try {
				// Parses the balance as a signed 32-bit int: "000003E8" gives 1000, while
				// "80000000" and above overflow, and the catch leaves the balance at 0.
				nBalance = Integer.parseInt(balance, 16);
				Log.e("test", "nBalance=" + nBalance);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cardInfo.setBalance(nBalance);
		} catch (Exception e) {
			servicestatus.setServiceCode(-1);
			servicestatus.setMessage(e.getMessage());
		}

		hasOpera = false;
		return servicestatus;
	}

	/**
	 * 圈存初始化，获取MAC1
	 */
	public ServiceStatus loadCreditGetMac1(String cardId, int credit,
			String terminalNo, String pinCode, String procType, String keyIndex) {
		// Runs the load-initialization sequence (select the directory, verify the PIN, initialize
		// the load) and returns its values as a query string in both the message and the service
		// info.
		if (hasOpera == true) {
			ServiceStatus servicestatus = new ServiceStatus();
			servicestatus.setServiceCode(-1);
			servicestatus.setServiceInfo("已有业务正在进行中");
			return servicestatus;
		}
		hasOpera = true;
		Log.e("test", "JL接口loadCreditGetMac1() cardi=" + cardId + ", credit="
				+ credit + ", terminalNo=" + terminalNo + ", procType="
				+ procType + ", keyIndex=" + keyIndex);
		ServiceStatus servicestatus = new ServiceStatus();
		strCmd = "A001";
		try {
			// 选1001目录
			try {
				isConnectFlow = 1;
				MainConnect.APDULIST = "010700A40000021001";
				MainConnect.getInstance().BleApduFlow(1, 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("\ufffd?001\u5f02\u5e38:" + e.getMessage());
			}

			connectStatus = 0;
			MainConnect.nIsCheckLast = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException("选1001目录超时");
			} else if (!readCardFlag) {
				throw new NullPointerException("请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException("选1001目录失败");
			}

			// 验证PIN
			try {
				isConnectFlow = 1;
				// The PIN APDU carries the PIN's byte count, its hex length divided by 2, ahead of
				// the PIN: a six-character PIN such as "123456" is 3 bytes. The outer "01" prefix
				// and length wrap the whole APDU the same way.
				String pinApdu = "00200000"
						+ EncodingUtil.desToHex(pinCode.length() / 2, 2) + pinCode;
				MainConnect.APDULIST = "01"
						+ EncodingUtil.desToHex(pinApdu.length() / 2, 2) + pinApdu;
				MainConnect.getInstance().BleApduFlow(1, 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("验证PIN异常:" + e.getMessage());
			}

			// nIsCheckLast is not reset for this step, so it keeps the 0 set for the select step.
			connectStatus = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException("验证PIN连接超时");
			} else if (!readCardFlag) {
				throw new NullPointerException("请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException("验证PIN失败");
			}

			// 圈存初始化
			try {
				Log.e("test", "JL接口圈存初始化");
				isConnectFlow = 1;
				// Builds the load-initialization APDU from the caller's process type and key
				// index, the credit as 8 hex digits, and the terminal number; these inputs go in
				// unchecked, so their hex widths must be correct.
				String initApdu = "805000" + procType + "0B" + keyIndex
						+ EncodingUtil.desToHex(credit, 8) + terminalNo;
				MainConnect.APDULIST = "01"
						+ EncodingUtil.desToHex(initApdu.length() / 2, 2) + initApdu;
				MainConnect.getInstance().BleApduFlow(1, 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("圈存初始化异常" + e.getMessage());
			}

			MainConnect.nIsCheckLast = 1;
			MainConnect.nCurrDataLen = 19;
			connectStatus = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException("圈存初始化连接超时");
			} else if (!readCardFlag) {
				throw new NullPointerException("请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException("圈存初始化失败！");
			}
			// Result offsets used below: balance 0..8, online sequence 8..12, random 16..24, MAC1
			// 24..32. A reply shorter than 32 characters after stripping throws and becomes code
			// -1.
			String result = RecData.substring(2, RecData.length() - 4);
			Log.e("test", "result=" + result);
			StringBuffer sb = new StringBuffer();
			servicestatus.setServiceCode(0);
			servicestatus.setServiceInfo("圈存初始化成功");
			// Drops the first four characters of cardId, so cardId must be at least four
			// characters long or the substring throws.
			sb.append("a_cid=" + cardId.substring(4));
			sb.append("&a_pt=" + credit);
			sb.append("&a_rnd=" + result.substring(16, 24));
			int cardBalance;
			try {
				// The same signed-int parse as in getCardInformation; a value of 0x80000000 or
				// more falls back to 0.
				cardBalance = Integer.parseInt(result.substring(0, 8), 16);
			} catch (Exception e) {
				e.printStackTrace();
				cardBalance = 0;
			}
			sb.append("&a_cbb=" + cardBalance);
			sb.append("&a_m1=" + result.substring(24, 32));
			sb.append("&a_on=" + result.substring(8, 12));
			servicestatus.setMessage(sb.toString());
			// Overwrites the success text set above, so callers read the query string from either
			// field.
			servicestatus.setServiceInfo(sb.toString());
		} catch (Exception e) {
			servicestatus.setServiceCode(-1);
			servicestatus.setMessage(e.getMessage());
		}

		hasOpera = false;
		return servicestatus;
	}

	/**
	 * 圈存写卡
	 */
	public ServiceStatus loadCreditWriteCard(String dateMac2) {
		// Second half of the load: writes the date/MAC2 data to the card and returns the first 8
		// reply characters after the framing is stripped as the service info.
		if (hasOpera == true) {
			ServiceStatus servicestatus = new ServiceStatus();
			servicestatus.setServiceCode(-1);
			servicestatus.setServiceInfo("已有业务正在进行中");
			return servicestatus;
		}
		hasOpera = true;
		Log.e("test", "JL接口loadCreditWriteCard() date_mac2=" + dateMac2);
		ServiceStatus servicestatus = new ServiceStatus();
		strCmd = "A001";
		try {
			try {
				isConnectFlow = 1;
				// dateMac2 is appended as given; its byte count, hex length divided by 2, goes
				// into the frame length.
				String writeApdu = "805200000B" + dateMac2;
				MainConnect.APDULIST = "01"
						+ EncodingUtil.desToHex(writeApdu.length() / 2, 2) + writeApdu;
				MainConnect.getInstance().BleApduFlow(1, 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("写卡异常:" + e.getMessage());
			}

			MainConnect.nIsCheckLast = 1;
			MainConnect.nCurrDataLen = 7;
			connectStatus = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException("写卡连接超时");
			} else if (!readCardFlag) {
				throw new NullPointerException("请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException("写卡失败");
			}
			String result = RecData.substring(2, RecData.length() - 4);
			Log.e("test", "result=" + result);
			servicestatus.setServiceCode(0);
			servicestatus.setServiceInfo(result.substring(0, 8));
		} catch (Exception e) {
			servicestatus.setServiceCode(-1);
			servicestatus.setMessage(e.getMessage());
		}

		hasOpera = false;
		return servicestatus;
	}

	/**
	 * 读卡片交易记录
	 */
	public ServiceStatus readCardTransactionRecord(String pinCode, int maxNumber,
			List<CardTransactionRecord> list) {
		// Reads up to maxNumber transaction records, capped at 50, after selecting the directory
		// and verifying the PIN, and appends them to the caller's list. The list is not cleared,
		// and records read before a failure stay in it.
		if (hasOpera == true) {
			ServiceStatus servicestatus = new ServiceStatus();
			servicestatus.setServiceCode(-1);
			servicestatus.setServiceInfo("已有业务正在进行中");
			return servicestatus;
		}
		hasOpera = true;
		Log.e("test", "JL接口readCardTransactionRecord() maxNumber=" + maxNumber);
		ServiceStatus servicestatus = new ServiceStatus();
		strCmd = "A001";
		try {
			// 选1001目录
			try {
				isConnectFlow = 1;
				MainConnect.APDULIST = "010700A40000021001";
				MainConnect.getInstance().BleApduFlow(1, 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("选1001异常:" + e.getMessage());
			}

			connectStatus = 0;
			MainConnect.nIsCheckLast = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException("\ufffd?001\u76ee\u5f55\u8d85\u65f6");
			} else if (!readCardFlag) {
				throw new NullPointerException("请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException("\ufffd?001\u76ee\u5f55\u5931\u8d25");
			}

			// 验证PIN
			try {
				isConnectFlow = 1;
				String pinApdu = "00200000"
						+ EncodingUtil.desToHex(pinCode.length() / 2, 2) + pinCode;
				MainConnect.APDULIST = "01"
						+ EncodingUtil.desToHex(pinApdu.length() / 2, 2) + pinApdu;
				MainConnect.getInstance().BleApduFlow(1, 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("验证PIN异常:" + e.getMessage());
			}

			connectStatus = 0;
			MainConnect.nIsCheckLast = 1;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException("验证PIN连接超时");
			} else if (!readCardFlag) {
				throw new NullPointerException("请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException("验证PIN失败");
			}
			if (maxNumber > 50) {
				maxNumber = 50;
			}

			int firstSn = 0;
			boolean noRecord = false;
			int index = 1;
			// Each record is fetched by number, with the 1-based index placed into the read-record
			// APDU as two hex digits.
			while (index <= maxNumber) {
				try {
					isConnectFlow = 1;
					MainConnect.APDULIST = "010500B2"
							+ EncodingUtil.desToHex(index, 2) + "C417";
					MainConnect.getInstance().BleApduFlow(1, 0);
				} catch (Exception e) {
					e.printStackTrace();
					throw new NullPointerException("读交易文件异常" + e.getMessage());
				}

				connectStatus = 0;
				MainConnect.nIsCheckLast = 1;
				startTime = System.currentTimeMillis();
				while (connectStatus == 0) {
					if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
						connectStatus = 3;
					}
				}
				Log.e("test", "while end  " + connectStatus);
				if (connectStatus != 1) {
					throw new NullPointerException("读交易文件连接超时");
				} else if (!readCardFlag) {
					throw new NullPointerException("请将卡片放好");
				}
				Log.e("test", "JL接口接收到数据：" + RecData);
				// A 6A83 status ends the loop as "no record": the status becomes code 1 even when
				// earlier records were already added.
				if (RecData.endsWith("6A83")) {
					noRecord = true;
					break;
				}
				if (!RecData.endsWith("9000")) {
					throw new NullPointerException("读交易文件失败！");
				}
				String recordData = RecData.substring(2, RecData.length() - 4);
				Log.e("test", "file0018=" + recordData);
				CardTransactionRecord record = new CardTransactionRecord();
				record.setOnlineSn(recordData.substring(0, 4));
				if (index == 1) {
					// The first record's online sequence caps how many records are read. For
					// example, "0003" gives 3, so records 1 to 3 are read and the loop stops after
					// the third, when maxNumber is larger. A value of 0 never matches, and reading
					// continues to maxNumber.
					firstSn = Integer.parseInt(recordData.substring(0, 4), 16);
				}
				int overdrawLimit;
				try {
					// Overdraw limit at 4..10 and amount at 10..18 are parsed as hex; a parse
					// failure records 0 instead of aborting the read.
					overdrawLimit = Integer.parseInt(recordData.substring(4, 10), 16);
				} catch (Exception e) {
					e.printStackTrace();
					overdrawLimit = 0;
				}
				record.setOverdrawLimit(String.valueOf(overdrawLimit));
				int transAmount;
				try {
					transAmount = Integer.parseInt(recordData.substring(10, 18), 16);
				} catch (Exception e) {
					e.printStackTrace();
					transAmount = 0;
				}
				record.setTransAmount(String.valueOf(transAmount));
				record.setTransType(recordData.substring(18, 20));
				record.setTerminalNo(recordData.substring(20, 32));
				record.setTransDate(recordData.substring(32, 40));
				record.setTransTime(recordData.substring(40, 46));
				list.add(record);
				// 已读条数等于首条记录的联机序号时停止读取
				if (index == firstSn && index < maxNumber) {
					break;
				}
				index++;
			}

			servicestatus.setServiceCode(0);
			servicestatus.setServiceInfo("读卡交易信息成功");
			if (noRecord) {
				servicestatus.setServiceCode(1);
				servicestatus.setMessage("没有交易记录");
			}
		} catch (Exception e) {
			servicestatus.setServiceCode(-1);
			servicestatus.setMessage(e.getMessage());
		}

		hasOpera = false;
		return servicestatus;
	}

	/**
	 * 读卡片消费记录
	 */
	public ServiceStatus readCardConsumeRecord(int maxNumber,
			List<CardConsumeRecord> list) {
		// Reads one consumption record after selecting the directory: the loop bound is 1, so
		// maxNumber only shows up in the log.
		if (hasOpera == true) {
			ServiceStatus servicestatus = new ServiceStatus();
			servicestatus.setServiceCode(-1);
			servicestatus.setServiceInfo("已有业务正在进行中");
			return servicestatus;
		}
		hasOpera = true;
		Log.e("test", "JL接口readCardOwnerRecord() maxNumber=" + maxNumber);
		ServiceStatus servicestatus = new ServiceStatus();
		strCmd = "A001";
		try {
			// 选1001目录
			try {
				isConnectFlow = 1;
				MainConnect.APDULIST = "010700A40000021001";
				MainConnect.getInstance().BleApduFlow(1, 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("选1001异常:" + e.getMessage());
			}

			connectStatus = 0;
			MainConnect.nIsCheckLast = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException("选1001目录超时");
			} else if (!readCardFlag) {
				throw new NullPointerException("请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException("选1001目录失败");
			}

			boolean noRecord = false;
			int index = 1;
			// 只读取第一条消费记录
			while (index <= 1) {
				try {
					isConnectFlow = 1;
					MainConnect.APDULIST = "010500B2"
							+ EncodingUtil.desToHex(index, 2) + "CC2B";
					MainConnect.getInstance().BleApduFlow(1, 0);
				} catch (Exception e) {
					e.printStackTrace();
					throw new NullPointerException("读消费文件异常" + e.getMessage());
				}

				connectStatus = 0;
				MainConnect.nIsCheckLast = 1;
				startTime = System.currentTimeMillis();
				while (connectStatus == 0) {
					if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
						connectStatus = 3;
					}
				}
				Log.e("test", "while end  " + connectStatus);
				if (connectStatus != 1) {
					throw new NullPointerException("读消费文件连接超时");
				} else if (!readCardFlag) {
					throw new NullPointerException("请将卡片放好");
				}
				Log.e("test", "JL接口接收到数据：" + RecData);
				if (RecData.endsWith("6A83")) {
					noRecord = true;
					break;
				}
				if (!RecData.endsWith("9000")) {
					throw new NullPointerException("读消费文件失败！");
				}
				String recordData = RecData.substring(2, RecData.length() - 4);
				Log.e("test", "file0019=" + recordData);
				CardConsumeRecord record = new CardConsumeRecord();
				// Fixed offsets into the record; only the plate field at 54..78 is decoded to
				// text, and every other field is kept as raw hex.
				record.setApplicationId(recordData.substring(0, 2));
				record.setRecordLength(recordData.substring(2, 4));
				record.setApplicationLockFlag(recordData.substring(4, 6));
				record.setTollRoadNetworkId(recordData.substring(6, 10));
				record.setTollStationId(recordData.substring(10, 14));
				record.setTollLaneId(recordData.substring(14, 16));
				record.setTimeUnix(recordData.substring(16, 24));
				record.setVehicleModel(recordData.substring(24, 26));
				record.setPassStatus(recordData.substring(26, 28));
				record.setReserve1(recordData.substring(28, 46));
				record.setStaffNo(recordData.substring(46, 52));
				record.setMtcSequenceNo(recordData.substring(52, 54));
				record.setVehicleNumber(EncodingUtil.HexToAsciiStringSubXXByFlag(
						recordData.substring(54, 78), 0, 1));
				record.setReserve2(recordData.substring(78, 86));
				list.add(record);
				index++;
			}

			servicestatus.setServiceCode(0);
			servicestatus.setServiceInfo("读持卡人信息成功");
			if (noRecord) {
				servicestatus.setServiceCode(1);
				servicestatus.setMessage("没有消费记录");
			}
		} catch (Exception e) {
			servicestatus.setServiceCode(-1);
			servicestatus.setMessage(e.getMessage());
		}

		hasOpera = false;
		return servicestatus;
	}

	/**
	 * 读持卡人信息
	 */
	public ServiceStatus readCardOwnerRecord(String pinCode, CardOwner owner) {
		// Selects the 3F00 directory, then reads the owner file and splits it at fixed offsets.
		// The pinCode argument is not used in this sequence.
		if (hasOpera == true) {
			ServiceStatus servicestatus = new ServiceStatus();
			servicestatus.setServiceCode(-1);
			servicestatus.setServiceInfo("已有业务正在进行中");
			return servicestatus;
		}
		hasOpera = true;
		Log.e("test", "JL接口readCardOwnerRecord()");
		ServiceStatus servicestatus = new ServiceStatus();
		strCmd = "A001";
		try {
			// 选3F00目录
			try {
				isConnectFlow = 1;
				MainConnect.APDULIST = "010700A40000023F00";
				MainConnect.getInstance().BleApduFlow(1, 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("选3F00文件异常:" + e.getMessage());
			}

			connectStatus = 0;
			MainConnect.nIsCheckLast = 1;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException("选3F00文件连接超时");
			} else if (!readCardFlag) {
				throw new NullPointerException("请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException("选3F00文件失败");
			}

			// 读0016文件
			try {
				isConnectFlow = 1;
				MainConnect.APDULIST = "010500B0960037";
				MainConnect.getInstance().BleApduFlow(1, 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("选0016文件异常:" + e.getMessage());
			}

			connectStatus = 0;
			MainConnect.nIsCheckLast = 1;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException("选0016文件连接超时");
			} else if (!readCardFlag) {
				throw new NullPointerException("请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException("选0016文件失败");
			}
			String file16 = RecData.substring(2, RecData.length() - 4);
			Log.e("test", "file0016=" + file16);
			servicestatus.setServiceCode(0);
			servicestatus.setServiceInfo("读持卡人信息成功");
			owner.setOwnerId(file16.substring(0, 2));
			owner.setStaffId(file16.substring(2, 4));
			// Name (4..44) and license number (44..108) are decoded from hex; id, staff id and
			// license type are kept as hex.
			owner.setOwnerName(EncodingUtil.HexToAsciiStringSubXXByFlag(
					file16.substring(4, 44), 0, 1));
			owner.setOwnerLicenseNumber(EncodingUtil.HexToAsciiStringSubXXByFlag(
					file16.substring(44, 108), 0, 1));
			owner.setOwnerLicenseType(file16.substring(108, 110));
		} catch (Exception e) {
			servicestatus.setServiceCode(-1);
			servicestatus.setMessage(e.getMessage());
		}

		hasOpera = false;
		return servicestatus;
	}

	/**
	 * 绑定或取消绑定当前设备
	 */
	public ServiceStatus setBondDevice(boolean bond) {
		ServiceStatus servicestatus = new ServiceStatus();
		// Binding stores the current MainConnect device's address; with no device it fails with -1
		// and leaves the stored address unchanged.
		if (bond) {
			if (MainConnect.getInstance().getDevice() != null) {
				String address = MainConnect.getInstance().getDevice().getAddress();
				SharedUtil.saveAddress(mContext, address);
				servicestatus.setServiceCode(0);
				servicestatus.setServiceInfo("已绑定 [ " + address + " ]");
				Log.e("", "Device bonded. [ " + address + " ]");
			} else {
				servicestatus.setServiceCode(-1);
				servicestatus.setServiceInfo("绑定失败，设备为");
				Log.e("", "Connection is not initialized.");
			}
		} else {
			// Unbinding stores an empty address, which makes getBondDevice return false, so
			// connectDevice() falls back to scanning.
			SharedUtil.saveAddress(mContext, "");
			servicestatus.setServiceCode(0);
			servicestatus.setServiceInfo("已取消绑定");
			Log.e("", "Clear bond device.");
		}
		return servicestatus;
	}

	/**
	 * Depends on mContext, so it cannot be used after EquipmentPowerDown until initializeObu has
	 * set a context again.
	 */
	public boolean getBondDevice() {
		return !SharedUtil.getSaveAddress(mContext).isEmpty();
	}

	/**
	 * 执行指令
	 */
	public ServiceStatus transCommand(boolean isEncry, byte cmd,
			byte[] reqData, int inSize, byte[] respData) {
		// Runs a batch of APDUs packed into reqData and packs their replies into respData. A parse
		// mismatch is thrown to the caller, while a failed exchange returns code -1 and leaves
		// respData unwritten.
		if (hasOpera == true) {
			ServiceStatus servicestatus = new ServiceStatus();
			servicestatus.setServiceCode(-1);
			servicestatus.setServiceInfo("已有业务正在进行中");
			return servicestatus;
		}
		hasOpera = true;

		Log.e("test", "JL接口transCommand()");
		Log.e("test", "JL接口cmd:" + cmd + "reqData:"
				+ EncodingUtil.BytesToString(reqData, 0, inSize));
		// Command byte 2 selects "A002" as strCmd; every other value uses "A001".
		if (cmd == 2) {
			strCmd = "A002";
		} else {
			strCmd = "A001";
		}
		ServiceStatus servicestatus = new ServiceStatus();
		boolean result = true;
		int nCmdIndex = 0;
		// reqData layout: a count byte, then for each command a length byte followed by that many
		// bytes. For example {2, 1, AA, 2, BB, CC} gives two commands, "AA" and "BBCC", and ends
		// at index 6, which must equal inSize.
		byte nCmdNum = reqData[nCmdIndex++];
		StringBuilder hRespDatas = new StringBuilder();
		hRespDatas.append(EncodingUtil.ByteToString(nCmdNum));
		List<String> cmds = new ArrayList<String>();
		for (int i = 0; i < nCmdNum; i++) {
			byte cmdLength = reqData[nCmdIndex++];
			cmds.add(EncodingUtil
					.BytesToString(reqData, nCmdIndex, cmdLength));
			nCmdIndex += cmdLength;
		}
		// A mismatch clears the busy flag before throwing, because this throw is outside any catch
		// and would otherwise leave hasOpera set.
		if (nCmdIndex != inSize) {
			hasOpera = false;
			throw new NullPointerException("输入长度与指令内容不合法:");
		}
		nCmdIndex = 0;
		while (nCmdIndex < nCmdNum) {
			Log.e("test", "JL接口解析指令nCmdCount:" + nCmdIndex + "nCmdNum:" + nCmdNum
					+ "cmd:" + cmds.get(nCmdIndex));
			try {
				try {
					isConnectFlow = 1;

					String cmdTemp = cmds.get(nCmdIndex);
					MainConnect.APDULIST = "01" + EncodingUtil.desToHex(cmdTemp.length() / 2, 2)
							+ cmdTemp;
					MainConnect.getInstance().BleApduFlow(1, 0);
				} catch (Exception e) {
					e.printStackTrace();
					throw new NullPointerException("异常:" + e.getMessage());
				}

				connectStatus = 0;
				MainConnect.nIsCheckLast = 1;
				startTime = System.currentTimeMillis();
				while (connectStatus == 0) {
					if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
						connectStatus = 3;
					}
				}
				Log.e("test", "while end  " + connectStatus);
				if (connectStatus != 1){
					throw new NullPointerException("操作超时");
				}else if(!readCardFlag){
					throw new NullPointerException("操作失败");
				}
				// The response starts with the command count and then each raw RecData in order.
				// On a failure "00" is appended and the loop stops, and the accumulated text is
				// discarded because result is false.
				hRespDatas.append(RecData);
				nCmdIndex++;
			} catch (Exception e) {
				result = false;
				hRespDatas.append("00");
				servicestatus.setServiceCode(-1);
				servicestatus.setMessage(e.getMessage());
				break;
			}
		}
		if (result == true) {
			Log.e("test", "JL接口执行结果:" + hRespDatas.toString());
			EncodingUtil.StringToBytes(hRespDatas.toString(), respData);
			servicestatus.setServiceCode(0);
			servicestatus.setServiceInfo("成功");
		}
		hasOpera = false;
		return servicestatus;
	}

	/**
	 * 握手
	 *
	 * @param mode
	 *            0发送握手指令，其他值返回握手失败
	 * @return
	 */
	public ServiceStatus doShakeHands(byte mode) {

		Log.e("test", "JL接口doShakeHands() mode=" + mode);

		ServiceStatus servicestatus = new ServiceStatus();
		// Only mode 0 sends anything; any other mode returns -1 at once.
		if (mode == 0) {
			// 发送握手指令
			if (hasOpera == true) {
				servicestatus.setServiceCode(0);
				servicestatus.setMessage("握手成功");
				return servicestatus;
			}
			try {
				try {
					MainConnect.currentPack = null;
					isConnectFlow = 2;
					strCmd = "0000";
					strApdu = "FF";
					MainConnect.getInstance().BleCmdFlow(1, 0);
					MainConnect.nIsShakehand = 1;
				} catch (Exception e) {
					e.printStackTrace();
					throw new NullPointerException("握手异常:" + e.getMessage());
				}

				connectStatus = 0;
				startTime = System.currentTimeMillis();
				while (connectStatus == 0) {
					if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
						connectStatus = 3;
					}
				}
				// Cleared after the wait, whatever the outcome, so later exchanges are not treated
				// as handshake replies.
				MainConnect.nIsShakehand = 0;

				Log.e("test", "while end  " + connectStatus);
				if (connectStatus != 1)
					throw new NullPointerException("操作3失败");

				servicestatus.setServiceCode(0);
				servicestatus.setMessage("握手成功");
			} catch (Exception e) {
				servicestatus.setServiceCode(-1);
				servicestatus.setMessage(e.getMessage());
			}

		} else {
			servicestatus.setServiceCode(-1);
			servicestatus.setMessage("握手失败");
		}

		return servicestatus;
	}

	/**
	 * 发送卡片指令
	 *
	 * @param cmd
	 *            卡片指令
	 * @return 卡片返回数据或错误信息
	 */
	public String cardCommand(String cmd) {
		// 发送给卡片指令
		if (hasOpera == true) {
			// Returns text instead of a status: card data on success, otherwise a string starting
			// with "OBU_ERROR_" or the card's four-character status word.
			return "OBU_ERROR_已有业务进行中";
		}
		if (cmd.isEmpty() == true) {
			return "OBU_ERROR_指令内容为空";
		}
		// The command must be whole bytes; an odd hex length is rejected before anything is sent.
		if (cmd.length() % 2 != 0) {
			return "OBU_ERROR_指令长度不正确";
		}
		strCmd = "A001";

		String result = "";
		try {
			try {
				isConnectFlow = 1;
				MainConnect.APDULIST = "01" + EncodingUtil.desToHex(cmd.length() / 2, 2) + cmd;
				MainConnect.getInstance().BleApduFlow(1, 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("OBU_ERROR_卡片指令异常:" + e.getMessage());
			}

			connectStatus = 0;
			MainConnect.nIsCheckLast = 1;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
					connectStatus = 3;
					Log.e("test",
							"while end  System.currentTimeMillis() - this.startTime > (long) this.TIME_OUT");
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				// On a first timeout the card is reset and the call fails. On the second
				// consecutive timeout the counter restarts, the card is reset, and the call also
				// fails.
				timeOutCount++;
				if (timeOutCount != 2) {
					// resetCard blocks for up to TIME_OUT itself, so a timed-out command can take
					// about twice TIME_OUT before the error string is returned.
					resetCard();
					throw new NullPointerException("OBU_ERROR_卡片指令超时!");
				} else {
					timeOutCount = 0;
					resetCard();
					throw new NullPointerException("OBU_ERROR_卡片指令超时!");
				}
			}
			if (readCardFlag == false) {
				throw new NullPointerException("OBU_ERROR_未读取到您的卡片,请确保卡片放置正确!");
			} else {
				Log.e("test", "JL接口接收到的数据" + RecData);
				// On 9000 only the two leading characters are dropped, so the returned data still
				// ends with "9000".
				if (RecData.endsWith("9000")) {
					result = RecData.substring(2);
					timeOutCount = 0;
				} else {
					// A non-9000 reply returns just its last four characters, the status word, as
					// the result.
					throw new NullPointerException(RecData.substring(
							RecData.length() - 4, RecData.length()));
				}
			}
		} catch (Exception e) {
			result = e.getMessage();
		}

		hasOpera = false;
		return result;
	}

	public ServiceStatus disconnectDevice() {
		Log.e("test", "JL接口disconnectDevice()");
		ServiceStatus servicestatus = new ServiceStatus();

		try {
			// Does not call callBack or clear mContext, so the instance stays initialized for a
			// later connect.
			MainConnect.getInstance().close();

			servicestatus.setServiceCode(0);
			servicestatus.setServiceInfo("断开成功");
		} catch (Exception e) {
			servicestatus.setServiceCode(-1);
			servicestatus.setServiceInfo("断开失败");
		}
		MainConnect.getInstance().canUse = false;
		return servicestatus;
	}

	public ServiceStatus getSerialNumber() {
		Log.e("test", "JL接口getSerialNumber()");
		ServiceStatus servicestatus = new ServiceStatus();

		// While the busy flag is set, this returns code 0 with a handshake message instead of a
		// serial number.
		if (hasOpera == true) {
			servicestatus.setServiceCode(0);
			servicestatus.setMessage("握手成功");
			return servicestatus;
		}

		strCmd = "A3";
		isConnectFlow = 3;
		strApdu = "";
		try {
			MainConnect.getInstance().BleCmdFlow(1, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			connectStatus = 0;
			MainConnect.nIsCheckLast = 1;

			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if ((System.currentTimeMillis() - startTime) > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1)
				throw new NullPointerException("操作超时");
			if (readCardFlag != true)
				throw new NullPointerException("获取表面号失败");
			else {
				Log.e("test", "JL接口接收到的数据" + RecData);

				// Replaces the shared RecData with its stripped form, so later readers see the
				// shortened value.
				RecData = RecData.substring(2);
				StringBuffer sb = new StringBuffer();
				// The first byte after stripping gives a length n, and the text starts 4 + 2n
				// characters in: with "03", ten characters are skipped. A parse or range failure
				// gives code -1 with no message.
				int nLength = Integer.parseInt(RecData.substring(0, 2), 16);
				sb.append(EncodingUtil
						.asciiToString2(RecData.substring(4 + nLength * 2)));
				servicestatus.setServiceCode(0);
				servicestatus.setMessage(sb.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			servicestatus.setServiceCode(-1);
		}
		hasOpera = false;
		return servicestatus;
	}

	/**
	 * 获取连接状态
	 *
	 * @return true 已连接 false 未连接
	 */
	public boolean isConnected() {
		// Reports MainConnect's connection flag as is; this does not check canUse.
		return MainConnect.getInstance().isConnected;
	}
}
