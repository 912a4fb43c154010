/*
 * Runs an Android Bluetooth LE link to one peripheral and rebuilds the multi-packet messages it
 * sends. scanBleDevice starts a scan, and scanCallback picks a device using filters held in
 * BleCommonVariable, then calls connectDevice, which opens GATT on a new thread with gattCallback.
 * On connect, the callback starts service discovery. enableTxNotification reads the discovered
 * services from BleCommonVariable.gatt and turns on notify or indicate for one characteristic.
 * Each later notification goes through handleCharacteristicData into extracted, which keeps its
 * reassembly progress in the static fields of ProtocolConfig. Every step shares state through the
 * static fields of BleCommonVariable, and releaseGatt clears that state on disconnect or destroy.
 */
package com.aldaria.lw.etc.interfaces;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;

import com.aldaria.lw.etc.config.BleCommonVariable;
import com.aldaria.lw.etc.config.ProtocolConfig;
import com.aldaria.lw.etc.h.Constants;
import com.aldaria.lw.etc.h.FileLogger;
import com.aldaria.lw.etc.h.HexCodec;
import com.solnorix.phantom.library.proxy.PluginInterceptService;

import java.util.List;
import java.util.UUID;

public class BleService extends PluginInterceptService {

	/**
	 * 16-bit service UUIDs built on the Bluetooth base UUID. enableTxNotification searches for
	 * ff17 first and falls back to fee7 only when no service has the ff17 UUID.
	 */
	public static UUID fee7ServiceUuid = UUID
			.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
	public static UUID ff17ServiceUuid = UUID
			.fromString("0000ff17-0000-1000-8000-00805f9b34fb");
	/**
	 * Client Characteristic Configuration descriptor (0x2902). Writing notify or indicate into it
	 * on the peer makes onCharacteristicChanged fire.
	 */
	public static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Only advertisements from devices with a non-null name are looked at. The first branch whose
	 * flag is set picks the matching rule. On a match the device is stored, scanning stops, and
	 * connectDevice runs only if autoReconnect was false. autoReconnect is set true first, so a
	 * later match does not start a second connection.
	 */
	public BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (device.getName() != null) {
				FileLogger.logInfo("bleService::device.getAddress():" + device.getAddress());
				FileLogger.logInfo("bleService::device.getName():" + device.getName());
				FileLogger.logInfo("bleService::rssi:" + rssi);

				// Matches the advertised name against lastMessage, ignoring case. The address
				// plays no part in this branch.
				if (BleCommonVariable.busy) { //根据广播名字来绑定
					if (device.getName().equalsIgnoreCase(BleCommonVariable.lastMessage)) {
						BleCommonVariable.deviceName = device.getName();
						FileLogger.logInfo("bleService::device.getAddress():" + device.getAddress());
						FileLogger.logInfo("bleService::device.getName():" + BleCommonVariable.deviceName);
						FileLogger.logInfo("bleService::rssi:" + rssi);
						FileLogger.logInfo("发现北辰设备");
						BleCommonVariable.device = device;
						// stopLeScan must receive the same callback instance that startLeScan was
						// given, so the field itself is passed.
						BleCommonVariable.adapter.stopLeScan(scanCallback);
						// gattCallback sets autoReconnect to false on disconnect and true on
						// connect. A match therefore connects only when no link is up or pending.
						if (!BleCommonVariable.autoReconnect) {
							BleCommonVariable.autoReconnect = true;
							try {
								// This 300 ms pause runs on the thread that delivers scan results,
								// so it holds up further callbacks until it ends.
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							connectDevice();
						}
					}
				} else if (BleCommonVariable.bound) { //根据地址来绑定
					// The colons are stripped before comparing. For example, "AA:BB:CC:DD:EE:FF"
					// becomes "AABBCCDDEEFF", which must equal lastAddress ignoring case.
					if (device.getAddress().replace(":", "").equalsIgnoreCase(
							BleCommonVariable.lastAddress)) {
						BleCommonVariable.deviceName = device.getName();
						FileLogger.logInfo("bleService::device.getAddress():"
								+ device.getAddress());
						FileLogger.logInfo("bleService::device.getName():"
								+ BleCommonVariable.deviceName);
						FileLogger.logInfo("bleService::rssi:" + rssi);
						FileLogger.logInfo("发现北辰设备");
						BleCommonVariable.device = device;
						BleCommonVariable.adapter.stopLeScan(scanCallback);
						if (!BleCommonVariable.autoReconnect) {
							BleCommonVariable.autoReconnect = true;
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							connectDevice();
						}
					}
				} else if (BleCommonVariable.bound && BleCommonVariable.busy) { //根据地址和广播名字来绑定

					if (device.getAddress().replace(":", "")
							.equalsIgnoreCase(BleCommonVariable.lastAddress)
							&& device.getName().equalsIgnoreCase(BleCommonVariable.lastMessage)) {
						BleCommonVariable.deviceName = device.getName();
						FileLogger.logInfo("bleService::device.getAddress():" + device.getAddress());
						FileLogger.logInfo("bleService::device.getName():" + BleCommonVariable.deviceName);
						FileLogger.logInfo("bleService::rssi:" + rssi);
						FileLogger.logInfo("发现北辰设备");
						BleCommonVariable.device = device;
						BleCommonVariable.adapter.stopLeScan(scanCallback);
						if (!BleCommonVariable.autoReconnect) {
							BleCommonVariable.autoReconnect = true;
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							connectDevice();
						}
					}
				} else {
					// This fallback runs when neither busy nor bound is set. Unlike the other
					// branches, contains() here is case-sensitive, so any name holding one of
					// these four substrings is accepted.
					if (device.getName().contains("WJ")
							|| device.getName().contains("AldaRia")
							|| device.getName().contains("3601")
							|| device.getName().contains("HCZJ")) { //根据名字来绑定

						BleCommonVariable.deviceName = device.getName();
						FileLogger.logInfo("bleService::device.getAddress():" + device.getAddress());
						FileLogger.logInfo("bleService::device.getName():" + BleCommonVariable.deviceName);
						FileLogger.logInfo("bleService::rssi:" + rssi);
						FileLogger.logInfo("发现北辰设备");
						BleCommonVariable.device = device;
						BleCommonVariable.adapter.stopLeScan(scanCallback);
						if (!BleCommonVariable.autoReconnect) {
							BleCommonVariable.autoReconnect = true;
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							connectDevice();
						}
					}
				}
			}
		}
	};

	/**
	 * Blocks the calling thread for up to 5 s when the adapter is off. After that, results arrive
	 * through scanCallback, which calls connectDevice itself.
	 */
	public void scanBleDevice(){
		FileLogger.logInfo("-->@BleConnectService/scanBleDevice()"
				+ Thread.currentThread().getName());
		//获取 BluetoothAdapter
		if (BleCommonVariable.adapter == null) {
			// The adapter is fetched lazily because releaseGatt sets it back to null. A scan after
			// a disconnect gets it again here.
			BleCommonVariable.adapter = BluetoothAdapter.getDefaultAdapter();
		}
		//BluetoothAdapter是否可用
		if (!BleCommonVariable.adapter.isEnabled()) {
			FileLogger.logInfo("connectDevice Enable mBluetoothAdapter");
			// enable() only asks for the adapter to be turned on and returns at once. The fixed 5
			// s sleep gives it time to come up before startLeScan.
			BleCommonVariable.adapter.enable();
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Scanning continues until scanCallback finds a match and calls stopLeScan. No timeout is
		// set here.
		BleCommonVariable.adapter.startLeScan(scanCallback);
		FileLogger.logInfo("Runing :: Do scanLeDevice...");
	}

	/**
	 * <p> 功能:连接设备 <p> 参数:[] <p> 返回:void
	 */
	public void connectDevice() {
		// Repeats scanBleDevice's adapter setup with a 3 s wait, because connectDevice can also be
		// called directly, not only from a scan match.
		if (BleCommonVariable.adapter == null) {
			BleCommonVariable.adapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (!BleCommonVariable.adapter.isEnabled()) {
			BleCommonVariable.adapter.enable();
			FileLogger.logWarning("Runing::Enable BluetoothAdapter!");
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Both values must be set before a connection can start. device comes from scanCallback;
		// context is set elsewhere. If either is null the method just logs and returns, leaving
		// autoReconnect as the caller left it.
		if (BleCommonVariable.device == null || BleCommonVariable.context == null) {
			FileLogger
					.logWarning("ERROR ：：DO BluetoothDevice null or BuleCommonConstants.mContext "
							+ "= null");
			return;
		}
		FileLogger.logInfo("connecting....");

		// connectGatt runs on a new thread, and its handle is stored in BleCommonVariable.gatt
		// only when that call returns. autoConnect false asks for a direct connection attempt, and
		// every event then goes to gattCallback.
		new Thread() {
			public void run() {
				BleCommonVariable.gatt = BleCommonVariable.device.connectGatt(
						BleCommonVariable.context, false, gattCallback);
			}
		}.start();

	}

	/**
	 * 连接、断开回调 获取数据回调
	 */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback(

    ) {

        // Only newState drives the logic; status is logged nowhere and ignored. Any state other
        // than connected or disconnected is ignored.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt,
                                            final int status, final int newState) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:

                    // Sets autoReconnect true here as well, so a link made by calling
                    // connectDevice directly also blocks scanCallback from starting another.
                    BleCommonVariable.autoReconnect = true;
                    FileLogger
                            .logInfo("-->@BleConnectService/onConnectionStateChange() 1.3.1 "
                                    + " BluetoothGattCallback::STATE_CONNECTED");
                    // 连接成功后开始发现服务
                    BleCommonVariable.gatt.discoverServices();

                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    FileLogger.logWarning("-->" +
                            "@BleConnectService/onConnectionStateChange()" +
                            " 1.3.1 BluetoothGattCallback::STATE_DISCONNECTED");
                    // Clearing autoReconnect lets the next scan match call connectDevice again.
                    // releaseGatt then closes the handle and nulls the shared references.
                    BleCommonVariable.autoReconnect = false;
                    BleCommonVariable.connected = false; //断开
                    // mtu is 21 after a disconnect and 20 after a successful discovery. Other code
                    // reads these values; none is read here.
                    BleCommonVariable.mtu = 21;
                    releaseGatt();
                    break;
                default:
                    break;
            }
	    }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // 此回调指示服务已被发现
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Nothing here enables notifications. enableTxNotification must still be called
                // once discovery has succeeded, because it reads gatt.getServices().
                BleCommonVariable.mtu = 20;
                FileLogger
                        .logInfo("-->@BleConnectService/onServicesDiscovered 1.3.2 "
                                + " status = BluetoothGatt.GATT_SUCCESS");

            } else {
                FileLogger
                        .logWarning("-->@BleConnectService/onServicesDiscovered 1.3.2 "
                                + " status != BluetoothGatt.GATT_SUCCESS");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            FileLogger.logInfo("-->Running "
                    + ":: Do @BleConnectService/1.3.3 "
                    + "onCharacteristicRead ok");
        }

        /**
         * 数据变化时回调，接收蓝牙模块发回的数据
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            FileLogger.logInfo("-->Running"
                    + " :: Do @BleConnectService/1.3.4 "
                    + "onCharacteristicChanged ok");
            // Runs on the thread that delivers GATT callbacks. extracted keeps all its progress in
            // static fields, so packets are handled in the order they arrive here.
            handleCharacteristicData(BleService.this,characteristic);
        }

        // 发送数据的回调函数
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {

            // 特征被成功写入
            if (status == BluetoothGatt.GATT_SUCCESS) {
                FileLogger
                        .logInfo("-->>@bleService.java/mGattCallback 1.3.5 "
                                + "onCharacteristicWrite() "
                                + status);

            } else {
                FileLogger
                        .logWarning("-->>@bleService.java/mGattCallback 1.3.5 "
                                + "onCharacteristicWrite ()"
                                + status);
			}
		    }

    };

    /**
     * 开启特征的通知/指示，使onCharacteristicChanged()回调生效
     */
    public int enableTxNotification() {

        // Returns 0 once a descriptor write has been issued; the write's result arrives later and
        // is not awaited. Returns -3 when the chosen service has no characteristic whose
        // properties equal exactly 0x10 or 0x20, and -1 when neither service is present. Any other
        // path returns -2. Properties are compared for equality, so a characteristic with 0x12
        // (read plus notify) is never chosen.
        FileLogger.logInfo("Runing :: Do enableTXNotification() start!");

        int serviceCount = 0;
        boolean ffServiceFound = false;

        BleCommonVariable.service = null;
        // Requires BleCommonVariable.gatt to be non-null and discovery to be done. Before
        // discovery finishes the list comes back empty, and the method returns -1.
        List<BluetoothGattService> services = BleCommonVariable.gatt
                .getServices();
        // serviceCount starts at the number of services and drops by one for each service that is
        // not ff17. It reaches 0 exactly when ff17 is missing, which then triggers the fee7 pass.
        serviceCount = services.size();


        for(BluetoothGattService gattService :services){
            FileLogger.logInfo("获取到的服务1："  + gattService.getUuid().toString());

            // Cleared for each service so that a notify candidate from an earlier service never
            // carries into this one.
            BleCommonVariable.notifyCharacteristic = null;
            if(gattService.getUuid().equals(ff17ServiceUuid)) {
                BleCommonVariable.service = gattService;
                List<BluetoothGattCharacteristic>  characteristics = gattService.getCharacteristics();
                int characterCount = 0;
                characterCount = characteristics.size();

                for (BluetoothGattCharacteristic rxChar: characteristics){
                    characterCount--;

                    FileLogger.logInfo(characterCount + "   获取到的特征1："  + rxChar.getUuid().toString());
                    int charaProp = rxChar.getProperties();

                    FileLogger.logInfo("获取到特征的属性1："  + charaProp);
                    // 0x10 is the notify property. The characteristic is only remembered here,
                    // because a later indicate characteristic in the same service takes priority.
                    if ((charaProp == 0x10)){
                        BleCommonVariable.notifyCharacteristic = rxChar;
                    }

                    // 0x20 is the indicate property. The first such characteristic wins at once,
                    // and its descriptor gets the indication value.
                    if ((charaProp == 0x20) ){
                        BleCommonVariable.notifyCharacteristic = rxChar;
                        BleCommonVariable.gatt.setCharacteristicNotification( BleCommonVariable.notifyCharacteristic , true);
                        BluetoothGattDescriptor descriptor  = BleCommonVariable.notifyCharacteristic.getDescriptor(clientConfigUuid);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        BleCommonVariable.gatt.writeDescriptor(descriptor);
                        FileLogger.logInfo("Runing :: Do enableTXNotification() indicate end of success!");
                        return 0;

                    }

                    // characterCount counts down to 0 on the last characteristic. With 3
                    // characteristics it reads 2, 1, 0, so the remembered notify candidate is
                    // enabled only after every one has been checked for indicate.
                    if((characterCount == 0) &&(BleCommonVariable.notifyCharacteristic != null)){
                        BleCommonVariable.gatt.setCharacteristicNotification( BleCommonVariable.notifyCharacteristic , true);
                        BluetoothGattDescriptor descriptor  = BleCommonVariable.notifyCharacteristic.getDescriptor(clientConfigUuid);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        BleCommonVariable.gatt.writeDescriptor(descriptor);
                        FileLogger.logInfo("Runing :: Do enableTXNotification() notify end of success!");
                        return 0;
                    }
                }

                // This is reached when the service has no characteristics, or none with property
                // 0x10 or 0x20.
                if(BleCommonVariable.notifyCharacteristic == null ){
                    FileLogger.logInfo("Runing :: Do enableTXNotification() end of fail!");
                    return -3;

                }
                ffServiceFound = true;

            }else {
                serviceCount--;
            }
        }


        // Runs only when the ff17 pass found nothing. It repeats the same selection on fee7, with
        // serviceCount reset so the final check reports -1 when fee7 is missing too.
        if((BleCommonVariable.service == null)&& (serviceCount == 0) && !ffServiceFound){
            serviceCount = services.size();
            for(BluetoothGattService gattService :services){
                FileLogger.logInfo("获取到的服务2："  + gattService.getUuid().toString());

                BleCommonVariable.notifyCharacteristic = null;

                if(gattService.getUuid().equals(fee7ServiceUuid)) {
                    BleCommonVariable.service = gattService;
                    List<BluetoothGattCharacteristic>  characteristics = gattService.getCharacteristics();
                    int characterCount = 0;
                    characterCount = characteristics.size();

                    for (BluetoothGattCharacteristic rxChar: characteristics){
                        characterCount--;

                        FileLogger.logInfo(characterCount + "   获取到的特征2："  + rxChar.getUuid().toString());
                        int charaProp = rxChar.getProperties();

                        FileLogger.logInfo("获取到特征的属性2："  + charaProp);
                        if ((charaProp == 0x10)){
                            BleCommonVariable.notifyCharacteristic = rxChar;
                        }

                        if ((charaProp == 0x20) ){
                            BleCommonVariable.notifyCharacteristic = rxChar;
                            BleCommonVariable.gatt.setCharacteristicNotification( BleCommonVariable.notifyCharacteristic , true);
                            BluetoothGattDescriptor descriptor  = BleCommonVariable.notifyCharacteristic.getDescriptor(clientConfigUuid);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                            BleCommonVariable.gatt.writeDescriptor(descriptor);
                            FileLogger.logInfo("Runing :: Do enableTXNotification() indicate end of success!");
                            return 0;

                        }

                        if((characterCount == 0) &&(BleCommonVariable.notifyCharacteristic != null)){
                            BleCommonVariable.gatt.setCharacteristicNotification( BleCommonVariable.notifyCharacteristic , true);
                            BluetoothGattDescriptor descriptor  = BleCommonVariable.notifyCharacteristic.getDescriptor(clientConfigUuid);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            BleCommonVariable.gatt.writeDescriptor(descriptor);
                            FileLogger.logInfo("Runing :: Do enableTXNotification() notify end of success!");
                            return 0;
                        }
                    }

                    if(BleCommonVariable.notifyCharacteristic == null ){
                        FileLogger.logInfo("Runing :: Do enableTXNotification() end of fail!");
                        return -3;

                    }

                }else {
                    serviceCount--;
                }
            }
        }



        // serviceCount is 0 when the last pass saw no matching service, including the case of an
        // empty service list.
        if( serviceCount == 0){
            FileLogger.logWarning("不能发现指定服务： "+ fee7ServiceUuid.toString() +" 或 "+ff17ServiceUuid.toString());
            FileLogger.logInfo("Runing :: Do enableTXNotification() end of undiscovered the service-uuid!");

            return -1;
        }else{
            FileLogger.logInfo("Runing :: Do enableTXNotification() end of fail!");

            return -2;
        }
    }

    /**
     * 释放Gatt 置空变量
     */
    public void releaseGatt() {


        try {
            // With no GATT handle, the other shared references are left as they are, so a device
            // picked up before any connection survives this call.
            if(BleCommonVariable.gatt == null){
                return;
            }
            // If close() throws, the fields below keep their values; the exception is only
            // printed.
            BleCommonVariable.gatt.close();
            BleCommonVariable.gatt = null;
            BleCommonVariable.device = null;
            BleCommonVariable.bleService = null;
            BleCommonVariable.service = null;
            BleCommonVariable.writeCharacteristic = null;
            // Clearing the adapter makes scanBleDevice and connectDevice fetch the default adapter
            // again.
            BleCommonVariable.adapter = null;
            BleCommonVariable.listener = null;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {

        // Releases GATT before the service's own teardown.
        releaseGatt();


        super.onDestroy();
    }

    public static void handleCharacteristicData(BleService service, BluetoothGattCharacteristic characteristic)
    {

        byte[] data = null;
        int inputlen = 0;
        // Data is taken only from the characteristic chosen by enableTxNotification. Notifications
        // from any other UUID leave data null, so they are logged as length 0 and not passed on.
        BluetoothGattCharacteristic  NotifyC = BleCommonVariable.notifyCharacteristic;

        if(NotifyC == null){
            FileLogger.logWarning("Running :: Do broadcastUpdate() broadcastUpdate");
        }else{
            UUID uuid2 = NotifyC.getUuid();
            UUID uuid = characteristic.getUuid();
            if (uuid2.equals(uuid))
            {

                data = characteristic.getValue();
            }
            // An empty value and a non-matching UUID both give length 0. Either way, extracted is
            // not called and its reassembly state is left unchanged.
            inputlen = data == null ? 0 : data.length;

            String s = data == null ? "" : HexCodec.toHexString(data);
            FileLogger.logInfo("接收到的蓝牙数据：" + s +"   长度：" + inputlen);

            if((inputlen > 0)){

                FileLogger.logInfo("BuleDoDataConstants.isFirstPake: " + ProtocolConfig.enabled);

                boolean extracted = extracted(data, inputlen);
                if (extracted)
                {
                    // isReady is only ever set true here, once extracted reports a complete
                    // message in ProtocolConfig.receiveBuffer. Clearing it is left to whoever
                    // reads the buffer.
                    ProtocolConfig.isReady = true;


                }
            }else{
                FileLogger.logWarning("Running :: Do readData( ) the value of length < 1");
            }

        }
    }

    /**
     * Rebuilds one message from a run of notification packets into ProtocolConfig.receiveBuffer.
     * It returns true only when the last expected frame has been stored and copied out. All
     * progress is kept in ProtocolConfig between calls, so packets must be passed in arrival order
     * from a single thread. The layout used depends on Constants.getDefaultLevel(): one branch
     * for 0, one for 3, and one for anything else. enabled is true while a first header is
     * awaited. It is cleared when one is accepted and set again on completion or whenever a packet
     * is dropped.
     */
    private static boolean extracted(byte[] data, int inputlen) {


        if(Constants.getDefaultLevel() == 0) {
            // A first header needs 0x50, a high nibble of 8 in byte 1, and enabled set. Byte 2
            // holds the frame count as a signed byte, and byte 3 the body length. Accepting it
            // resets the counters, and the whole packet goes into row 0.
            if (inputlen > 3 && data[0] == 0x50 && (byte) (data[1] & 0xF0) == (byte) 0x80 && ProtocolConfig.enabled) {
                ProtocolConfig.enabled = false;
                ProtocolConfig.readCount = 0;
                ProtocolConfig.errorCode = 0;
                ProtocolConfig.frameLength = inputlen;
                ProtocolConfig.sequence = 0;

                //总的帧个数
                ProtocolConfig.writeCount = (int) (data[2]);
                //当前帧长度
                ProtocolConfig.retryCount = (int) (data[3] & 0xFF);
                // A frame is 4 header bytes, the body, then one BCC byte, so the row must hold the
                // whole packet.
                if (!fitsFrame(ProtocolConfig.sequence, 0, inputlen)) {
                    return dropFrame();
                }
                for (int i = 0; i < inputlen; i++) {
                    ProtocolConfig.pendingFrames[ProtocolConfig.sequence][i] = data[i];
                }
                FileLogger.logInfo("接收到首包帧头数据，共：" + ProtocolConfig.writeCount + " 大包，头包数据长：" + ProtocolConfig.retryCount);
            } else if (inputlen > 3 && data[0] == 0x50 && data[1] == 0x00 && ProtocolConfig.frameLength == ProtocolConfig.retryCount + 5) {

                ProtocolConfig.frameLength = inputlen;
                ProtocolConfig.sequence = (int) (data[2] - 1);
                //数据体长度
                ProtocolConfig.retryCount = (int) (data[3] & 0xFF);
                if (!fitsFrame(ProtocolConfig.sequence, 0, inputlen)) {
                    return dropFrame();
                }
                for (int i = 0; i < inputlen; i++) {
                    ProtocolConfig.pendingFrames[ProtocolConfig.sequence][i] = data[i];
                }
                FileLogger.logInfo("当前接受第：" + ProtocolConfig.sequence + " 大包，当前包数据长：" + ProtocolConfig.retryCount);
            } else {
                // A packet with no frame in progress is thrown away, and the next packet waits for
                // a first header again.
                if (ProtocolConfig.frameLength <= 0) {
                    ProtocolConfig.enabled = true;
                    FileLogger.logWarning("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                    return false;
                }

                // A continuation packet is added after the bytes already stored for the current
                // frame, and frameLength grows by its length.
                if (!fitsFrame(ProtocolConfig.sequence, ProtocolConfig.frameLength, inputlen)) {
                    return dropFrame();
                }
                for (int i = 0; i < inputlen; i++) {
                    ProtocolConfig.pendingFrames[ProtocolConfig.sequence][ProtocolConfig.frameLength + i] = data[i];
                }
                ProtocolConfig.frameLength += inputlen;
            }

            // The frame is complete at body length + 5 bytes. For example, with byte 3 equal to
            // 10, a 15-byte packet completes the frame at once. errorCode adds up the bytes of
            // completed frames, and readCount counts those frames.
            if (ProtocolConfig.frameLength >= (ProtocolConfig.retryCount + 5)) {

                ProtocolConfig.errorCode += (ProtocolConfig.retryCount + 5);

                ProtocolConfig.readCount++;

                FileLogger.logInfo("BuleDoDataConstants.BleCurrentRevLargeLen=" + ProtocolConfig.retryCount);
                // BCC异或校验
                byte dd = 0;
                // The BCC is the XOR of header and body (body length + 4 bytes). It is compared
                // with the byte at frameLength - 1. A mismatch returns false after readCount has
                // already been incremented.
                for (int i = 0; i < ProtocolConfig.retryCount + 4; i++) {
                    dd ^= ProtocolConfig.pendingFrames[ProtocolConfig.sequence][i];
                }
                if (dd == ProtocolConfig.pendingFrames[ProtocolConfig.sequence][ProtocolConfig.frameLength - 1]) {
                    FileLogger.logInfo("Bcc校验Ok ：" + dd + " 当接受总长度： " + ProtocolConfig.errorCode);
                } else {
                    FileLogger.logWarning("BCC校验错误： " + dd + " " + ProtocolConfig.pendingFrames[ProtocolConfig.sequence][ProtocolConfig.frameLength - 1]);
                    return false;
                }
            }

            // The message is complete when the completed-frame count reaches the count from the
            // first header. Each body is then copied into receiveBuffer after its 4-byte header.
            if ((ProtocolConfig.readCount == ProtocolConfig.writeCount) && (ProtocolConfig.writeCount != 0)) {
                ProtocolConfig.enabled = true;
                for (int i = 0; i < ProtocolConfig.readCount; i++) {
                    if (!fitsFrame(i, 0, 4)) {
                        return dropFrame();
                    }
                    int frameDataLen = (int) ProtocolConfig.pendingFrames[i][3] & 0xFF;
                    // Frame i goes at i times the body length of frame i-1, so all frames except
                    // the last must have equal bodies. For example, bodies of 10, 10 and 4 land at
                    // offsets 0, 10 and 20.
                    int offset = i == 0 ? 0 : i * ((int) ProtocolConfig.pendingFrames[i - 1][3] & 0xFF);
                    if (!fitsFrame(i, 4, frameDataLen) || offset + frameDataLen > ProtocolConfig.receiveBuffer.length) {
                        return dropFrame();
                    }
                    for (int j = 0; j < ((int) ProtocolConfig.pendingFrames[i][3] & 0xFF); j++) {
                        if (i == 0) {
                            ProtocolConfig.receiveBuffer[j] = ProtocolConfig.pendingFrames[i][j + 4];

                        } else {
                            ProtocolConfig.receiveBuffer[i * ((int) ProtocolConfig.pendingFrames[i - 1][3] & 0xFF) + j] = ProtocolConfig.pendingFrames[i][j + 4];
                        }
                    }
                }
                FileLogger.logInfo("共接受数据：" + ProtocolConfig.readCount + "包，长度：" + ProtocolConfig.errorCode);
                return true;
            }
        }else if(Constants.getDefaultLevel() == 3){
            // Level 3 takes any packet over 14 bytes that starts FE 01 as a first header, without
            // checking or clearing enabled. The frame count is the low nibble of byte 14 plus 1.
            // The frame length is big-endian in bytes 2 and 3, so 0x01 0x2C gives 300.
            if(inputlen > 14 && data[0] == (byte)0xFE && data[1] == (byte)0x01){

                ProtocolConfig.errorCode = 0;
                ProtocolConfig.frameLength = inputlen;
                ProtocolConfig.sequence = 0;

                //总的帧个数
                if(Constants.getDefaultLevel() != 2)
                    ProtocolConfig.writeCount = (int)((data[14]&(byte)0x0F) +1);
                else
                    ProtocolConfig.writeCount = (int)((data[13]&(byte)0x0F) +1);
                //当前帧长度
                ProtocolConfig.retryCount = ((data[2] & 0xFF) << 8) + (data[3] & 0xFF);
                // The whole first packet, header included, is stored from the start of row 0.
                if (!fitsFrame(ProtocolConfig.sequence, 0, inputlen)) {
                    return dropFrame();
                }
                for (int i = 0; i < inputlen; i++) {
                    ProtocolConfig.pendingFrames[ProtocolConfig.sequence][i] = data[i];
                }
                FileLogger.logInfo("收到首包的头包数据，共 ： " + ProtocolConfig.writeCount + " 包，当前包长 ： " + ProtocolConfig.retryCount);
            }else if(inputlen > 19 && data[0] == (byte)0xFE && data[1] == (byte)0x01 && ProtocolConfig.frameLength == ProtocolConfig.retryCount){

                // Here the row index counts down. With writeCount 3, a value of 1 in byte 14
                // selects row 1 and 0 selects row 2, and 7 bytes starting at packet index 13 go to
                // the start of that row.
                ProtocolConfig.frameLength = inputlen;
                //第几包
                if(Constants.getDefaultLevel() != 2)
                    ProtocolConfig.sequence = ProtocolConfig.writeCount -(int)data[14]-1;
                else
                    ProtocolConfig.sequence = ProtocolConfig.writeCount -(int)data[13]-1;
                //数据体长度
                ProtocolConfig.retryCount = ((data[2] & 0xFF) << 8) + (data[3] & 0xFF);
                if (!fitsFrame(ProtocolConfig.sequence, 0, 7)) {
                    return dropFrame();
                }
                for (int i = 0; i < 7; i++) {
                    ProtocolConfig.pendingFrames[ProtocolConfig.sequence][i] = data[i + 13];
                }
                FileLogger.logInfo("收到非首包的头包数据，第 ： " + ProtocolConfig.writeCount + " 包，当前包长 ： " + ProtocolConfig.retryCount);
            }else{
                // A packet that arrives before any header is dropped, and enabled is set for the
                // next one.
                if (ProtocolConfig.frameLength == 0) {
                    ProtocolConfig.enabled = true;
                    FileLogger.logWarning("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                    return false;
                }

                if (!fitsFrame(ProtocolConfig.sequence, ProtocolConfig.frameLength, inputlen)) {
                    return dropFrame();
                }
                for (int i = 0; i < inputlen; i++) {
                    ProtocolConfig.pendingFrames[ProtocolConfig.sequence][ProtocolConfig.frameLength + i] = data[i];
                }
                ProtocolConfig.frameLength += inputlen;
            }

            FileLogger.logInfo("BuleDoDataConstants.BleCurrentRevLargeindex: " + ProtocolConfig.frameLength + "  inputlen:" + inputlen);
            // Once the stored length reaches the frame length from bytes 2 and 3, the first
            // frameLength bytes of row 0 are broadcast under the key "data". The test runs again
            // on every later packet. This branch never returns true, so receiveBuffer and isReady
            // are untouched at level 3.
            if (ProtocolConfig.frameLength >= (ProtocolConfig.retryCount ) && fitsFrame(0, 0, ProtocolConfig.frameLength)) {

                Intent intent =  new Intent("com.wjble.REVDATA");
                byte[] ss = new byte[ProtocolConfig.frameLength];
                System.arraycopy(ProtocolConfig.pendingFrames[0],0,ss,0,ProtocolConfig.frameLength);
                intent.putExtra("data",ss);
                BleCommonVariable.context.sendBroadcast(intent);
            }

        }else {

            // Packets of 13 bytes or fewer are always treated as continuation data for the current
            // frame.
            if (inputlen > 13){

                // A first header starts FE 01, has 0x33 at index 12 or 13, has the top bit of byte
                // 14 set, and arrives while enabled is true. The frame length is big-endian in
                // bytes 2 and 3, as at level 3.
                if (( inputlen >14)&&(data[0]&0xFF) == 0xFE && data[1] == (byte) 0x01 && ((data[12]&0xFF) == 0x33 || (data[13]&0xFF) == 0x33) && ((byte)(data[14] & (byte) 0x80) == (byte) 0x80) && ProtocolConfig.enabled) {
                    // A header needs at least 20 bytes because up to 7 bytes from index 13 to 19
                    // are copied out of it.
                    if (inputlen < 20) {
                        return dropFrame();
                    }
                    ProtocolConfig.enabled = false;
                    ProtocolConfig.errorCode = 0;
                    ProtocolConfig.frameLength = inputlen;
                    ProtocolConfig.sequence = 0;

                    //当前帧长度
                    ProtocolConfig.retryCount = (int) (((int)(data[2] & 0xFF) << 8)+(data[3] & 0xFF));
                    ProtocolConfig.readCount = 0;
                    // The position of 0x33 sets the layout, and index 12 wins if both hold it.
                    // With 0x33 at 12, busy is false and bytes 13 to 19 are stored. With 0x33 at
                    // 13, busy is true and bytes 14 to 19 are stored. In both cases the row starts
                    // just after the marker, and the frame count is a low nibble plus 1.
                    if ((data[12] & 0xFF) == 0x33) {
                        ProtocolConfig.busy = false;
                        if(Constants.getDefaultLevel() != 2)
                            ProtocolConfig.writeCount = (int) ((data[14] & (byte) 0x0F) +1);
                        else
                            ProtocolConfig.writeCount = (int) ((data[13] & (byte) 0x0F) +1);
                        for (int i = 0; i <7; i++) {
                            ProtocolConfig.pendingFrames[ProtocolConfig.sequence][i] = data[i+13];
                        }

                    } else if ((data[13] & 0xFF) == 0x33) {

                        ProtocolConfig.busy = true;
                        if(Constants.getDefaultLevel() != 2)
                            ProtocolConfig.writeCount = (int) ((data[15] & (byte) 0x0F) + 1);
                        else
                            ProtocolConfig.writeCount = (int) ((data[14] & (byte) 0x0F) + 1);
                        for (int i = 0; i < 6; i++) {
                            ProtocolConfig.pendingFrames[ProtocolConfig.sequence][i] = data[i + 14];
                        }

                    }
                    FileLogger.logInfo("收到首包的头包数据，共 ： " + ProtocolConfig.writeCount + " 包，当前包长 ： " + ProtocolConfig.retryCount);
                } else if ((inputlen >13) && (data[0]&0xFF) == 0xFE && data[1] == (byte) 0x01 && ((data[12]&0xFF) == 0x33  || (data[13] & 0xFF) == 0x33) && ProtocolConfig.frameLength == ProtocolConfig.retryCount) {

                    if (inputlen < 20) {
                        return dropFrame();
                    }
                    ProtocolConfig.frameLength = inputlen;
                    //第几包
                    if(data[12] == 0x33) {
                        ProtocolConfig.busy = false;
                        if(Constants.getDefaultLevel() != 2)
                            ProtocolConfig.sequence = ProtocolConfig.writeCount - (int) data[14] - 1;
                        else
                            ProtocolConfig.sequence = ProtocolConfig.writeCount - (int) data[13] - 1;
                        //数据体长度
                        ProtocolConfig.retryCount = (int) (((int)(data[2] & 0xFF) << 8)+(data[3] & 0xFF));
                        if (!fitsFrame(ProtocolConfig.sequence, 0, 7)) {
                            return dropFrame();
                        }
                        for (int i = 0; i < 7; i++) {
                            ProtocolConfig.pendingFrames[ProtocolConfig.sequence][i] = data[i+13];
                        }
                    }else if(data[13] == 0x33) {
                        ProtocolConfig.busy = true;
                        if(Constants.getDefaultLevel() != 2)
                            ProtocolConfig.sequence = ProtocolConfig.writeCount - (int) data[15] - 1;
                        else
                            ProtocolConfig.sequence = ProtocolConfig.writeCount - (int) data[14] - 1;
                        //数据体长度
                        ProtocolConfig.retryCount = (int) (((int)(data[2] & 0xFF) << 8)+(data[3] & 0xFF));
                        if (!fitsFrame(ProtocolConfig.sequence, 0, 6)) {
                            return dropFrame();
                        }
                        for (int i = 0; i < 6; i++) {
                            ProtocolConfig.pendingFrames[ProtocolConfig.sequence][i] = data[i+14];
                        }
                    }

                    FileLogger.logInfo("收到非首包的头包数据，第 ： " + ProtocolConfig.writeCount + " 包，当前包长 ： " + ProtocolConfig.retryCount);
                } else {


                    // Continuation data with no frame in progress re-arms the wait for a header
                    // and is thrown away.
                    if (ProtocolConfig.frameLength == 0) {
                        ProtocolConfig.enabled = true;
                        FileLogger.logWarning("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                        return false;
                    }
                    if (inputlen == 10) {
                        FileLogger.logWarning("befor  BuleDoDataConstants.BleCurrentRevLargeindex: " + ProtocolConfig.frameLength + "  inputlen:" + inputlen);
                    }
                    // frameLength counts whole packets, but the row skips the 13 or 14 bytes
                    // before the marker, so data goes at frameLength minus that skip. For example,
                    // with busy false, a 20-byte header leaves 7 bytes in the row, and the next
                    // packet lands at row index 7.
                    if (!fitsFrame(ProtocolConfig.sequence, ProtocolConfig.frameLength - (ProtocolConfig.busy ? 14 : 13), inputlen)) {
                        return dropFrame();
                    }
                    if (ProtocolConfig.busy == true) {
                        for (int i = 0; i < inputlen; i++) {
                            ProtocolConfig.pendingFrames[ProtocolConfig.sequence][ProtocolConfig.frameLength - 14 + i] = data[i];
                        }
                    }else{
                        for (int i = 0; i < inputlen; i++) {
                            ProtocolConfig.pendingFrames[ProtocolConfig.sequence][ProtocolConfig.frameLength - 13 + i] = data[i];
                        }
                    }
                    ProtocolConfig.frameLength += inputlen;
                }
            } else {
                if (ProtocolConfig.frameLength == 0) {
                    ProtocolConfig.enabled = true;
                    FileLogger.logWarning("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                    return false;
                }
                if (!fitsFrame(ProtocolConfig.sequence, ProtocolConfig.frameLength - (ProtocolConfig.busy ? 14 : 13), inputlen)) {
                    return dropFrame();
                }
                if (ProtocolConfig.busy == true) {
                    for (int i = 0; i < inputlen; i++) {
                        ProtocolConfig.pendingFrames[ProtocolConfig.sequence][ProtocolConfig.frameLength - 14 + i] = data[i];
                    }
                }else{
                    for (int i = 0; i < inputlen; i++) {
                        ProtocolConfig.pendingFrames[ProtocolConfig.sequence][ProtocolConfig.frameLength - 13 + i] = data[i];
                    }
                }
                ProtocolConfig.frameLength += inputlen;
            }

            FileLogger.logInfo("BuleDoDataConstants.BleCurrentRevLargeindex: " + ProtocolConfig.frameLength + "  inputlen:" + inputlen);
            // The frame is complete once frameLength, counted over the full packets, reaches the
            // length from bytes 2 and 3. errorCode then adds that length, and readCount counts the
            // frame.
            if (ProtocolConfig.frameLength >= (ProtocolConfig.retryCount)) {

                ProtocolConfig.errorCode += ProtocolConfig.retryCount;

                ProtocolConfig.readCount++;

                // datalen is the length byte at row index 2 plus 3, covering the bytes up to the
                // BCC. At level 2 it is the byte at index 1 plus 2.
                int datalen = 0;
                if(Constants.getDefaultLevel() != 2)
                    datalen = ((int) ProtocolConfig.pendingFrames[ProtocolConfig.sequence][2] & 0xFF) + 3;
                else
                    datalen = ((int) ProtocolConfig.pendingFrames[ProtocolConfig.sequence][1] & 0xFF) + 2;

                // The BCC byte is the third-from-last byte stored in the row. For example, with
                // busy false and frameLength 40, the row holds 27 bytes, and the BCC sits at index
                // 24.
                int bccIndex = ProtocolConfig.frameLength - (ProtocolConfig.busy ? 14 : 13) - 3;
                if (!fitsFrame(ProtocolConfig.sequence, 0, datalen) || !fitsFrame(ProtocolConfig.sequence, bccIndex, 1)) {
                    return dropFrame();
                }

                // BCC异或校验
                byte dd = 0;
                for (int i = 0; i < datalen; i++) {
                    dd ^= ProtocolConfig.pendingFrames[ProtocolConfig.sequence][i];
                }
                // A BCC mismatch returns false, leaving readCount already incremented and enabled
                // unchanged.
                if(ProtocolConfig.busy == true){
                    if (dd == ProtocolConfig.pendingFrames[ProtocolConfig.sequence][(ProtocolConfig.frameLength - 14 -3)]) {
                        FileLogger.logInfo("Bcc校验Ok ：" + dd + " 当接受总长度： " + ProtocolConfig.errorCode);
                    } else {

                        FileLogger.logWarning("BCC校验错误： " + dd + " " + ProtocolConfig.pendingFrames[ProtocolConfig.sequence][bccIndex]);
                        return false;
                    }
                }else {
                    if (dd == ProtocolConfig.pendingFrames[ProtocolConfig.sequence][(ProtocolConfig.frameLength - 13 - 3)]) {
                        FileLogger.logInfo("Bcc校验Ok ：" + dd + " 当接受总长度： " + ProtocolConfig.errorCode);
                    } else {

                        FileLogger.logWarning("BCC校验错误： " + dd + " " + ProtocolConfig.pendingFrames[ProtocolConfig.sequence][bccIndex]);
                        return false;
                    }
                }
            }

            // Each frame's payload follows its length byte, which is at index 2, or 1 at level 2.
            // The payload is copied to i * Constants.getMaxByte(), so every frame except the last
            // is expected to fill exactly getMaxByte() bytes.
            if ((ProtocolConfig.readCount == ProtocolConfig.writeCount) && (ProtocolConfig.writeCount != 0)) {
                // enabled is re-armed before copying, so whether the message is copied or dropped,
                // the next packet is read as a possible first header.
                ProtocolConfig.enabled = true;
                for (int i = 0; i < ProtocolConfig.readCount; i++) {
                    int dd = 2;
                    if(Constants.getDefaultLevel() != 2)
                        dd = 3;
                    if (!fitsFrame(i, 0, dd)) {
                        return dropFrame();
                    }
                    int frameDataLen = (int) ProtocolConfig.pendingFrames[i][dd-1] & 0xFF;
                    int offset = i * Constants.getMaxByte();
                    // Before copying, each frame is checked to fit both its row and receiveBuffer.
                    // If any frame fails, the whole message is dropped through dropFrame, even
                    // though earlier frames have already been copied.
                    if (!fitsFrame(i, dd, frameDataLen) || offset < 0 || offset + frameDataLen > ProtocolConfig.receiveBuffer.length) {
                        return dropFrame();
                    }
                    for (int j = 0; j < ((int) ProtocolConfig.pendingFrames[i][dd-1] & 0xFF); j++) {
                        ProtocolConfig.receiveBuffer[i * Constants.getMaxByte() + j] = ProtocolConfig.pendingFrames[i][j + dd];

                    }
                }
                FileLogger.logInfo("共接受数据：" + ProtocolConfig.readCount + "包，长度：" + ProtocolConfig.errorCode);
                return true;
            }
        }

        return false;
    }

    /**
     * True only when row is a valid index and the range from offset up to offset + count lies
     * within that row. A count of 0 is accepted even at offset equal to the row length.
     */
    private static boolean fitsFrame(int row, int offset, int count) {
        return row >= 0 && row < ProtocolConfig.pendingFrames.length
                && offset >= 0 && count >= 0
                && offset + count <= ProtocolConfig.pendingFrames[row].length;
    }

    /**
     * Sets enabled so the next packet is checked as a first header, then returns false so callers
     * can return its result directly. The other counters are left for the next accepted header to
     * reset.
     */
    private static boolean dropFrame() {
        ProtocolConfig.enabled = true;
        FileLogger.logWarning("接收到的数据帧序号或长度无效");
        return false;
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only used by being started.
		return null;
	}
}
