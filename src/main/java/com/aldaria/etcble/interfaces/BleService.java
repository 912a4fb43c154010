/*
 * Finds a matching Bluetooth LE device, connects to it over GATT, subscribes to notifications or
 * indications on one characteristic of a fixed service, and reassembles the notified packets into
 * Globals.rxBuffer. scanCallback picks a device by name, stores it in BleState and calls connect,
 * which opens the GATT link on a new thread with gattCallback; a successful connection triggers
 * service discovery, and a successful discovery sets BleState.mode to 20. enableTxNotification
 * reads the discovered services, so it only works once discovery has succeeded. Every notification
 * is passed to parseReceivedData, which keeps its progress in static Globals fields between
 * packets. When every expected frame has passed its XOR check, parseReceivedData copies the
 * payloads into rxBuffer and sets Globals.busy.
 */
package com.aldaria.etcble.interfaces;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.IBinder;

import com.aldaria.etcble.state.BleState;
import com.aldaria.etcble.state.Globals;
import com.aldaria.etcble.util.BleConfig;
import com.aldaria.etcble.util.BleGuard;
import com.aldaria.etcble.util.HexCodec;
import com.solnorix.phantom.library.proxy.PluginInterceptService;

import java.util.List;
import java.util.UUID;

public class BleService extends PluginInterceptService {

	/**
	 * Service that enableTxNotification looks for among the discovered services; it is public,
	 * static and reassignable.
	 */
	public static UUID serviceUuid = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
	private static UUID readCharacteristicUuid = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
	private static UUID writeCharacteristicUuid = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");

	/**
	 * Standard Client Characteristic Configuration descriptor; writing it tells the peer to start
	 * sending notifications or indications.
	 */
	public static final UUID clientConfigUuid = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Runs once for each advertisement received. stopLeScan only stops the scan when it is given
	 * the same instance that started it, which is why this one is kept in a field.
	 */
	public BluetoothAdapter.LeScanCallback scanCallback =  new BluetoothAdapter.LeScanCallback(){

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String name = device.getName();
			// Devices that advertise no name are ignored, because the match below works only on
			// the name.
			if(name == null){
                return;
            }
			BleGuard.logInfo("bleService::device.getAddress():" + device.getAddress());
			BleGuard.logInfo("bleService::device.getName():" + device.getName());
			BleGuard.logInfo("bleService::rssi:" + rssi);

			// Plain substring test on the name; the first device that matches is stored and the
			// scan is stopped at once.
			if( device.getName().contains("WJ")  ||  device.getName().contains("AldaRia") || device.getName().contains("ZZ") ){
				BleState.message = device.getName();
				BleGuard.logInfo("bleService::device.getAddress():" + device.getAddress());
				BleGuard.logInfo("bleService::device.getName():" + BleState.message);
				BleGuard.logInfo("bleService::rssi:" + rssi);
				BleGuard.logInfo("发现Acme设备");

				BleState.device = device;
				BleState.adapter.stopLeScan(scanCallback);

				// BleState.enabled is set before connect is called, so further advertisements from
				// the same device cannot start a second connection. The 300 ms sleep blocks the
				// scan callback thread.
				if(!BleState.enabled){
					BleState.enabled = true;
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					connect();
				}
			}
		}
	};

	/**
	 * Falls back to the default adapter when none is stored, then needs both BleState.device and
	 * BleState.context to be set before it can connect.
	 */
	public void connect(){
        if(BleState.adapter == null){
            BleState.adapter = BluetoothAdapter.getDefaultAdapter();
        }
		// enable() only asks for the radio to be switched on and returns before that happens, so
		// the fixed 3 s sleep gives it time; the result is not checked afterwards.
		if(!BleState.adapter.isEnabled()){
			BleState.adapter.enable();
			BleGuard.logError("Runing::Enable BluetoothAdapter!");
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(BleState.device != null && BleState.context != null ){
			BleGuard.logInfo("connecting....");
			// The handle returned by connectGatt is stored in BleState.gatt, which gattCallback,
			// enableTxNotification and close all use; autoConnect is false, so this is a direct
			// connection attempt.
			new Thread() {
				@Override
				public void run() {
					BleState.gatt = BleState.device.connectGatt(BleState.context, false, gattCallback);
				}
			}.start();
		}else{
			BleGuard.logError("ERROR ：：DO BluetoothDevice null or BuleCommonConstants.mContext = null");
		}
	}

	public final  BluetoothGattCallback gattCallback = new BluetoothGattCallback(){

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState){
			if(newState == BluetoothGatt.STATE_CONNECTED){
				BleState.enabled = true;
				BleGuard.logInfo("-->@BleConnectService/onConnectionStateChange() 1.3.1 " +
						" BluetoothGattCallback::STATE_CONNECTED");
				// Discovery is started on the stored handle, and its result arrives in
				// onServicesDiscovered.
				BleState.gatt.discoverServices();
			}else if(newState == BluetoothGatt.STATE_DISCONNECTED){
				// Clearing enabled lets the next matching advertisement connect again. Mode 21
				// marks the link as lost, and close releases the GATT handle.
				BleState.enabled = false;
				BleState.connected = false;
				BleGuard.logError("-->@BleConnectService/onConnectionStateChange() 1.3.1 " +
						"BluetoothGattCallback::STATE_DISCONNECTED");
				BleState.mode = 21;
				close();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {

			// Mode 20 is set only when discovery succeeds; a failed discovery leaves the mode
			// unchanged.
			if(status == BluetoothGatt.GATT_SUCCESS){
				BleState.mode = 20;//设备已经准备工作
				BleGuard.logInfo("-->@BleConnectService/onServicesDiscovered 1.3.2 " +
						" status = BluetoothGatt.GATT_SUCCESS");
			}else{
				BleGuard.logError("-->@BleConnectService/onServicesDiscovered 1.3.2 " +
						" status != BluetoothGatt.GATT_SUCCESS");
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
										 BluetoothGattCharacteristic characteristic, int status) {
			BleGuard.logInfo("-->Running :: Do @BleConnectService/1.3.3 onCharacteristicRead ok");
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
										  BluetoothGattCharacteristic characteristic, int status) {

			// BleState.scanning records whether the last characteristic write succeeded.
			if(status ==  BluetoothGatt.GATT_SUCCESS){

				BleState.scanning = true;
				BleGuard.logInfo("-->>@bleService.java/mGattCallback 1.3.5 onCharacteristicWrite() "
						+ status);

			}else {
				BleState.scanning = false;
				BleGuard.logError("-->>@bleService.java/mGattCallback 1.3.5 onCharacteristicWrite ()" +
						status);
			}
		}


		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

			BleGuard.logInfo("-->Running :: Do @BleConnectService/1.3.4 onCharacteristicChanged ok");

			// Every notification or indication goes to the packet reassembler.
			parseReceivedData(characteristic);

		}

	};

	/**
	 * Returns 0 once a descriptor write has been issued. It returns -3 if the target service has
	 * no characteristic that can notify or indicate, and -1 if no service matched. For example,
	 * with 3 services and none matching, count_svrs goes 3, 2, 1, 0, and the result is -1.
	 */
	public int enableTxNotification(){
		BleGuard.logInfo("Runing :: Do enableTXNotification() start!");
		List<BluetoothGattService> services =  BleState.gatt.getServices();
		int count_svrs = services.size();

		for (BluetoothGattService svrx : services) {
			BleGuard.logInfo("获取到的服务：" + svrx.getUuid().toString() );
			// The choice is reset for every service, so only characteristics of the matching
			// service can be kept.
			BleState.notifyCharacteristic = null;
			if ( svrx.getUuid().equals( serviceUuid )) {
				BleState.gattService = svrx;

				List<BluetoothGattCharacteristic> characteristics =  svrx.getCharacteristics();
				int count_characteristics = characteristics.size();

				for (BluetoothGattCharacteristic characteristicx : characteristics) {
					// The counter reaches 0 on the last characteristic. With 3 characteristics it
					// reads 2, 1, 0, so notification is only enabled after all of them have been
					// seen, and the last one that can notify is the one used.
					count_characteristics--;
					BleGuard.logInfo(count_characteristics + "   获取到的特征：" + characteristicx.getUuid().toString() );
					int charaProp = characteristicx.getProperties();
					BleGuard.logInfo("获取到特征的属性：" + charaProp );

					// Properties are tested bit by bit, so a characteristic with combined property
					// bits still matches.
					if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
						BleState.notifyCharacteristic = characteristicx;
					}
					// Indication takes priority: the first characteristic that can indicate is
					// subscribed straight away and the method returns without checking the rest.
					if((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0){
						BleState.notifyCharacteristic = characteristicx;
						// setCharacteristicNotification only turns on local delivery of the
						// values; the descriptor write is what tells the device to send them.
						BleState.gatt.setCharacteristicNotification(characteristicx, true);
						BluetoothGattDescriptor descriptor;
						descriptor = characteristicx.getDescriptor(clientConfigUuid);
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
						BleState.gatt.writeDescriptor(descriptor);
						BleGuard.logInfo("Runing :: Do enableTXNotification() indicate end of success!");
						return 0;
					}
					if( count_characteristics == 0 && BleState.notifyCharacteristic != null){
						BleState.gatt.setCharacteristicNotification(BleState.notifyCharacteristic, true);
						BluetoothGattDescriptor descriptor;
						descriptor = BleState.notifyCharacteristic.getDescriptor(clientConfigUuid);
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						BleState.gatt.writeDescriptor(descriptor);
						BleGuard.logInfo("Runing :: Do enableTXNotification() notify end of success!");
						return 0;
					}
				}

				// This is reached only when the matching service had no characteristic that can
				// notify, including the case of a service with no characteristics at all.
				if (BleState.notifyCharacteristic == null) {
					BleGuard.logInfo("Runing :: Do enableTXNotification() end of fail!");
					return -3;
				}
			} else {
				count_svrs--;
			}
		}
		if (count_svrs == 0) {
			BleGuard.logError("不能发现指定服务： " + serviceUuid.toString() );
			BleGuard.logInfo("Runing :: Do enableTXNotification() end of undiscovered the service-uuid!");
			return -1;
		}

		BleGuard.logInfo("Runing :: Do enableTXNotification() end of fail!");
		return -2;
	}


	/**
	 * Releases the GATT handle and clears the device, service and write references. The connected
	 * and enabled flags are cleared only by the disconnect branch of gattCallback.
	 */
	public void close() {

		// The early return makes repeated calls harmless: after the first call the handle is null.
		if (BleState.gatt == null) {
			return;
		}

		try{
			BleState.gatt.close();
			BleState.gatt = null;
			BleState.device = null;
			BleState.bleService = null;
			BleState.gattService = null;
			BleState.writeCharacteristic = null;
		}catch(Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * Returning null means clients cannot bind to this service; it can only be started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// The GATT link is released before the service is torn down.
		close();
		super.onDestroy();
	}

	/**
	 * Globals.running is true while waiting for a first header packet. rxIndex counts the bytes of
	 * the current frame, counter is the number of frames expected, errorCount holds the current
	 * frame's length field, and sequence is the frame's slot in frameBuffers. retryCount counts
	 * frames that passed the checksum.
	 */
	private void parseReceivedData(BluetoothGattCharacteristic characteristic) {
		if ( BleState.notifyCharacteristic == null  ) {
			BleGuard.logError("Running :: Do broadcastUpdate() broadcastUpdate");
			return;
		}

		byte[] data = null;
		// Values from any characteristic other than the stored notify characteristic leave data
		// null and are dropped.
		if ( BleState.notifyCharacteristic.getUuid().equals(characteristic.getUuid()) ) {
			data = characteristic.getValue();
		}

		if (data == null) {
			BleGuard.logError("Running :: Do readData( ) no value from the notify characteristic");
			return;
		}

		int len = data.length;
		BleGuard.logInfo("接收到的蓝牙数据：" + HexCodec.bytesToHex(data) + "   长度：" + len);

		if (len > 0) {
			BleGuard.logInfo("BuleDoDataConstants.isFirstPake: " + Globals.running);
			// protocol mode 0: packets framed with a 0x50 header byte
			if(BleConfig.protocolMode() == 0){
				// In mode 0 a first header starts with 0x50, has a high nibble of 0x8 in byte 1,
				// and arrives while running is true. Byte 2 gives the frame count and byte 3 the
				// payload length.
				if(len > 3 && data[0] == 0x50 &&
						(byte)(data[1]&0b11110000) == (byte)0b10000000 &&
						Globals.running){

					if (!fitsFrame(0, 0, len)) {
						discardFrame();
						return;
					}
					Globals.running = false;

					//记录各种长度
					Globals.lostCount = 0;
					Globals.rxIndex = len;
					Globals.counter = data[2];//可分的包数
					Globals.errorCount = data[3] & 0xff;
					Globals.sequence = 0;
					for (int i = 0; i < len; i++) {
						Globals.frameBuffers[Globals.sequence][i] = data[i];
					}

					BleGuard.logInfo("接收到首包帧头数据，共："+Globals.counter + " 大包，头包数据长：" + Globals.errorCount);
				}else if (len > 3 && data[0] == 0x50 && data[1] == 0x00 &&
						(Globals.rxIndex == (Globals.errorCount + 5))) {

					// A later header is accepted only when the previous frame is exactly complete.
					// Byte 2 is a 1-based frame number, so a value of 2 stores the frame in slot
					// 1.
					if (!fitsFrame(data[2]-1, 0, len)) {
						discardFrame();
						return;
					}
					Globals.rxIndex = len;
					Globals.sequence = data[2]-1;
					Globals.errorCount = data[3] & 0xff;

					for (int i = 0; i < len; i++) {
						Globals.frameBuffers[Globals.sequence][i] = data[i];
					}
					BleGuard.logInfo("当前接受第：" + Globals.counter + " 大包，当前包数据长：" + Globals.errorCount);

				}else if (Globals.rxIndex > 0) {

					// Continuation packets are appended at rxIndex in the current frame slot.
					if (!fitsFrame(Globals.sequence, Globals.rxIndex, Globals.rxIndex + len)) {
						discardFrame();
						return;
					}
					for (int i = 0; i < len; i++) {
						Globals.frameBuffers[Globals.sequence][Globals.rxIndex+i] = data[i];
					}
					Globals.rxIndex += len;

				}else {
					// A packet that is neither a header nor a continuation, arriving with nothing
					// buffered, puts the parser back to waiting for a first header.
					Globals.running = true;
					BleGuard.logError("WJDoDataConstants.BleCurrentRevLargeindex == 0");
					return;
				}
				// A frame is 4 header bytes, the payload and 1 check byte. With a payload length
				// of 10 it is complete at 15 bytes, and bytes 0 to 13 are XORed and compared with
				// byte 14.
				if(Globals.rxIndex >= (Globals.errorCount + 5)) {

					BleGuard.logInfo("BuleDoDataConstants.BleCurrentRevLargeLen=" + Globals.errorCount);

					//校验
					if (!fitsFrame(Globals.sequence, Globals.rxIndex - 1, Globals.rxIndex)) {
						discardFrame();
						return;
					}
					int x = 0;
					for (int i = 0; i < (Globals.errorCount + 4); i++) {
						x = x ^ Globals.frameBuffers[Globals.sequence][i];
					}

					// A frame that fails the check returns without being counted, so the
					// completion test below is never reached for it.
					if (x == Globals.frameBuffers[Globals.sequence][Globals.rxIndex - 1]) {
						Globals.lostCount += (Globals.errorCount + 5);
						Globals.retryCount++;
						BleGuard.logInfo("Bcc校验Ok ：" + x + " 当接受总长度： " + Globals.lostCount);
					}else{
						BleGuard.logError("BCC校验错误： " + x + " " + Globals.frameBuffers[Globals.sequence][Globals.rxIndex - 1]);
						return;
					}

				}
				int rtn = 1;
				// Payloads are copied once the number of verified frames equals the announced
				// count. Frame i lands at the previous frame's length times i: with 16-byte
				// payloads, frame 2 starts at offset 32.
				if( Globals.retryCount == Globals.counter && Globals.counter != 0){
					Globals.running = true;
					for(int i=0; i < Globals.retryCount; i++) {
						// Each frame's header, its payload and its target range in rxBuffer are
						// bounds-checked before copying; any failure discards the whole transfer.
						if (!fitsFrame(i, 0, 4)
								|| !fitsFrame(i, 0, (Globals.frameBuffers[i][3] & 0xff) + 4)
								|| (i == 0 ? 0 : (Globals.frameBuffers[i-1][3] & 0xff) * i)
										+ (Globals.frameBuffers[i][3] & 0xff) > Globals.rxBuffer.length) {
							discardFrame();
							return;
						}
						for(int j=0; j<( Globals.frameBuffers[i][3] & 0xff); j++){
							if(i == 0){
								Globals.rxBuffer[j] = Globals.frameBuffers[i][j + 4];
							}else {
								Globals.rxBuffer[( Globals.frameBuffers[i-1][3]&0xff ) * i + j] = Globals.frameBuffers[i][j + 4];
							}
						}

					}
					BleGuard.logInfo("共接受数据："+ Globals.retryCount +"包，长度：" + Globals.lostCount);
					rtn = 0;

				}

				if (rtn == 0) {
					// busy is the only completion signal; nothing is returned to the caller.
					Globals.busy = true;

				}

			}else{

				//首包校验
				if(len >= 20 && data[0] == (byte)0xFE &&
						data[1] == (byte)0x01 &&
						data[12] == 0x33  &&
						Globals.running){

					// Headers in this scheme are at least 20 bytes long, with 0xFE 0x01 at the
					// start and 0x33 at byte 12. Only the 7 bytes from offset 13 are stored, so
					// buffer offsets equal packet offsets minus 13. Bytes 2 and 3 form a
					// big-endian length: 0x00 0x3C gives 60.
					if (!fitsFrame(0, 0, 7)) {
						discardFrame();
						return;
					}
					Globals.running = false;

					//记录各种长度
					Globals.lostCount = 0;
					Globals.rxIndex = len;
					Globals.sequence = 0;
					Globals.errorCount = (data[2] & 0xff);
					Globals.errorCount = (Globals.errorCount << 8) + (data[3] & 0xff);

                    // The frame count is a low nibble plus one, so a nibble of 2 means 3 frames.
                    // Mode 2 reads it from byte 13 instead of byte 14.
                    if(BleConfig.protocolMode() != 2)
					    Globals.counter = (data[14] & 0x0f) + 1;
                    else
                        Globals.counter = (data[13] & 0x0f) + 1;

					for (int i = 0; i < 7; i++) {
						Globals.frameBuffers[Globals.sequence][i] = data[i + 13];
					}
					BleGuard.logInfo("收到首包的头包数据，共 ： " + Globals.counter  + " 包，当前包长 ：" + Globals.errorCount);

				}else if (len >= 20 && data[0] == (byte)0xFE && data[1] == (byte)0x01  &&
                        data[12] == 0x33 &&
                        Globals.rxIndex == Globals.errorCount) {

					int sequence;
                    // Frame numbers count down: with a count of 3 the bytes read 2, 1 and 0, which
                    // give slots 0, 1 and 2.
                    if(BleConfig.protocolMode() != 2)
					    sequence = Globals.counter - data[14] - 1;
                    else
                        sequence = Globals.counter - data[13] - 1;
					if (!fitsFrame(sequence, 0, 7)) {
						discardFrame();
						return;
					}
					Globals.rxIndex = len;
					Globals.sequence = sequence;

					Globals.errorCount = (data[2] & 0xff);
					Globals.errorCount = (Globals.errorCount << 8) + (data[3] & 0xff);

					for (int i = 0; i < 7; i++) {
						Globals.frameBuffers[Globals.sequence][i] = data[i + 13];
					}
					BleGuard.logInfo("收到非首包的头包数据，第 ： " + Globals.counter  + " 包，当前包长 ：" + Globals.errorCount);
				}else if (Globals.rxIndex != 0) {

					// The 13 leading bytes of the header packet were never stored, so
					// continuations are written at rxIndex minus 13.
					if (!fitsFrame(Globals.sequence, Globals.rxIndex - 13, Globals.rxIndex - 13 + len)) {
						discardFrame();
						return;
					}
					for (int i = 0; i < len; i++) {
						Globals.frameBuffers[Globals.sequence][Globals.rxIndex-13+i] = data[i];
					}
					Globals.rxIndex += len;

				}else {
					Globals.running = true;
					BleGuard.logError("WJDoDataConstants.BleCurrentRevLargeindex == 0");
					return;
				}
				BleGuard.logInfo("BuleDoDataConstants.BleCurrentRevLargeindex: " + Globals.rxIndex + "  inputlen:" + len);

				// Here errorCount is the full length counted over whole packets, including the
				// 13-byte prefix.
				if(Globals.rxIndex >= Globals.errorCount ) {


				//校验
                    if (!fitsFrame(Globals.sequence, 0, 3)
                            || !fitsFrame(Globals.sequence, Globals.rxIndex-13-3, Globals.rxIndex-13-2)) {
                        discardFrame();
                        return;
                    }
                    // The check byte sits three bytes from the end of the stored data. Outside
                    // mode 2, byte 2 gives the length and count+3 bytes are XORed; mode 2 uses
                    // byte 1 and XORs count2+2 bytes.
                    int count = Globals.frameBuffers[Globals.sequence][2] & 0xff;
                    int x = 0;
                    if(BleConfig.protocolMode() != 2){
                        if (!fitsFrame(Globals.sequence, 0, count + 3)) {
                            discardFrame();
                            return;
                        }
                        for (int i = 0; i < (count + 3); i++) {
                            x = x ^ Globals.frameBuffers[Globals.sequence][i];
                        }
                    }else {
                        int count2 = Globals.frameBuffers[Globals.sequence][1] & 0xff;
                        if (!fitsFrame(Globals.sequence, 0, count2 + 2)) {
                            discardFrame();
                            return;
                        }
                        for (int i = 0; i < (count2 + 2); i++) {
                            x = x ^ Globals.frameBuffers[Globals.sequence][i];
                        }
                    }


					if (x == Globals.frameBuffers[Globals.sequence][Globals.rxIndex-13-3]) {
						Globals.lostCount += Globals.errorCount;
						Globals.retryCount++;
						BleGuard.logInfo("Bcc校验Ok ：" + x + " 当接受总长度： " + Globals.lostCount);
					}else{
						BleGuard.logError("BCC校验错误： " + x + " " + Globals.frameBuffers[Globals.sequence][Globals.rxIndex-13-3]);
						return;
					}

				}
				int rtn = 1;
				if( Globals.retryCount == Globals.counter && Globals.counter != 0){
					Globals.running = true;
					for(int i=0; i < Globals.retryCount; i++) {
	                    // The payload starts at offset 3, or 2 in mode 2; the byte just before it
	                    // holds the payload length, and frame i is copied to getFrameStride()
	                    // times i.
	                    int start_offset = 3;
	                    if(BleConfig.protocolMode() == 2){
	                    	start_offset = 2;
	                    }
						if (!fitsFrame(i, 0, start_offset)
								|| !fitsFrame(i, 0, (Globals.frameBuffers[i][start_offset-1] & 0xff) + start_offset)
								|| BleConfig.getFrameStride()*i + (Globals.frameBuffers[i][start_offset-1] & 0xff) > Globals.rxBuffer.length) {
							discardFrame();
							return;
						}
						for(int j=0; j<( Globals.frameBuffers[i][start_offset-1] & 0xff); j++){

							Globals.rxBuffer[BleConfig.getFrameStride()*i + j] = Globals.frameBuffers[i][j + start_offset];

						}
					}

					BleGuard.logInfo("共接受数据："+ Globals.retryCount +"包，长度：" + Globals.lostCount);
					rtn = 0;
				}

				if (rtn == 0) {
					Globals.busy = true;
				}
			}

		} else {
			BleGuard.logError("Running :: Do readData( ) the value of length < 1");
			return;
		}

	}

	/**
	 * Every write into frameBuffers is checked with this first: the slot must exist and 0 <= start
	 * <= end <= the slot's length.
	 */
	private static boolean fitsFrame(int sequence, int start, int end) {
		return sequence >= 0 && sequence < Globals.frameBuffers.length
				&& start >= 0 && start <= end
				&& end <= Globals.frameBuffers[sequence].length;
	}

	/**
	 * Setting running makes the next first header start a new transfer; it resets the length and
	 * position fields, while retryCount is left as it is.
	 */
	private static void discardFrame() {
		Globals.running = true;
		BleGuard.logError("Running :: Do readData( ) frame index or length out of range");
	}

}
