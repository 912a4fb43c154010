/*
 * Finds the target device with an LE scan, opens a GATT connection to it, and moves bytes both
 * ways. Values from the TX characteristic go to WJFunction.Ble_recv, and writeRXCharacteristic
 * sends data to the RX characteristic in 20-byte chunks. Connection objects live in static
 * bleCommonVariable fields and status lives in WJVariables, so all instances share one connection.
 * The order is: BleScan, a matching scan result calling realilyconnect, the connected callback
 * starting service discovery, and a successful discovery setting conflag. enableTXNotification
 * needs discovery finished, and a disconnect callback clears the flags and calls close.
 */
package aldaria.etc.obu.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import aldaria.etc.obu.service.WJVariables;
import aldaria.etc.obu.utility.ActionUtils;
import aldaria.etc.obu.utility.MyParse;

/**
 *描述:Blservice
 */
public class bleService{

	public static final int BLESENDLENGTH_MAX = 20;
	/**
	 * The standard Client Characteristic Configuration descriptor, written by
	 * enableTXNotification.
	 */
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public static UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
	/**
	 * RX_CHAR_UUID is the characteristic this side writes to; TX_CHAR_UUID is the one whose values
	 * are received.
	 */
	public static UUID RX_CHAR_UUID = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
	public static UUID TX_CHAR_UUID = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
	
	/** 
	  * 描述 :获得BLE设备信息的回调   
	   */
	public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice mDevice, int rssi,
				byte[] scanRecord) {
			String deviceName = mDevice.getName();
			ActionUtils.showlogI("bleService::device.getName():"+deviceName);
			// Only devices whose name contains the fixed text are taken; the null check skips
			// unnamed devices.
			if (deviceName != null && mDevice.getName().contains("AldaRia")) {
				ActionUtils.showlogI("bleService::device.getAddress():" + mDevice.getAddress());
				ActionUtils.showlogI("发现Acme设备:  " + deviceName +"  停止扫描");
				bleCommonVariable.mDevice = mDevice;
				// Stopping the scan first keeps later results for the same device from calling
				// realilyconnect again.
				bleCommonVariable.mBluetoothAdapter.stopLeScan(mLeScanCallback);
				realilyconnect();
			}
		}
	};

	/**描述 :扫描蓝牙设备
	 */
	public void BleScan()
	{
		ActionUtils.showlogI("-->@ServiceBLE/BleScan() 一 ：扫描Acme设备");
		//获取蓝牙适配器
		if(bleCommonVariable.mBluetoothAdapter == null)
			bleCommonVariable.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// The adapter is looked up only when none is stored yet. If it is off, it is switched on
		// and the caller blocks for 5 s before scanning starts.
		if (!bleCommonVariable.mBluetoothAdapter.isEnabled()) //是否开启蓝牙
		{
			ActionUtils.showlogI("connectDevice Enable mBluetoothAdapter");
			bleCommonVariable.mBluetoothAdapter.enable();
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Matches arrive later in mLeScanCallback; this method does not wait for them.
		bleCommonVariable.mBluetoothAdapter.startLeScan(mLeScanCallback);//开始蓝牙扫描
	}
	
	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,int newState)//连接状态变化
		{
			// A successful connection starts service discovery through the stored gatt field; the
			// result arrives in onServicesDiscovered.
			if (newState == BluetoothGatt.STATE_CONNECTED)//连接成功
			{
				ActionUtils.showlogI("-->>@bleService.java/mGattCallback  1.4 GATT回调函数 BluetoothGattCallback::STATE_CONNECTED");
				WJVariables.mState = 20;
				bleCommonVariable.mBluetoothGatt.discoverServices();
			}
			else if (newState == BluetoothGatt.STATE_DISCONNECTED)//断开连接
			{
				// Clearing both flags makes getCheck return false. close then releases the GATT
				// object and clears the device and service references.
				WJVariables.conflag = false;
				WJVariables.enableServiceflag = false;
				ActionUtils.showlogI("-->>@bleService.java/mGattCallback  1.4 GATT回调函数 BluetoothGattCallback::STATE_DISCONNECTED");
				WJVariables.mState = 21;
			    close();
			}
		}
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) //如果发现了GATT服务，则会执行该函数
		{

			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				// Only a successful discovery sets conflag; a failure just logs.
				WJVariables.conflag = true;
				ActionUtils.showlogI("-->>@bleService.java/mGattCallback  1.4 GATT回调函数 onServicesDiscovered status = BluetoothGatt.GATT_SUCCESS");
            }
			else 
			{
				ActionUtils.showlogI("-->>@bleService.java/mGattCallback  1.4 GATT回调函数 onServicesDiscovered status != BluetoothGatt.GATT_SUCCESS");
            }
        }	
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) //读取某个Characteristic，结果会通知给函数
		{
			ActionUtils.showlogI("-->>@bleService.java/mGattCallback  1.4 GATT回调函数 onCharacteristicRead ok");
            if (status == BluetoothGatt.GATT_SUCCESS) 
            {
            	broadcastUpdate("onCharacteristicRead", characteristic);
            }
                 
		}
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) //某个Characteristic发生变化，结果会通知给函数
		{
			broadcastUpdate("onCharacteristicChanged", characteristic);
			ActionUtils.showlogI("-->>@bleService.java/mGattCallback  1.4 GATT回调函数 onCharacteristicRead ok");
		}
	};
	
	/**
	  * 描述 :连接蓝牙  
	  @return 0:代表连接初始化成功
	  @return 10003 连接失败
	 */
	public int realilyconnect() {
	 	ActionUtils.showlogI("-->>@bleService.java  1.3蓝牙连接 Runing ：： Do realilyconnect() start");
		// Returns 10003 when the adapter, device or context is missing. Otherwise it returns 0 as
		// soon as the connect thread starts, so 0 does not mean connected; the outcome arrives in
		// mGattCallback.
		if (bleCommonVariable.mBluetoothAdapter == null
				|| bleCommonVariable.mDevice == null
				|| WJVariables.mContext == null) {
			 return 10003;
			}
		else
		{
			new Thread() {
				@Override
				public void run() {

					bleCommonVariable.mBluetoothGatt = bleCommonVariable.mDevice
							.connectGatt(WJVariables.mContext, false, mGattCallback);  //连接Gatt
				}

			}.start();
			return 0;
		}
	}

	/**描述 :断开连接 	 
	 */
	public void disconnect()
	{
		
        if (bleCommonVariable.mBluetoothAdapter == null
        		|| bleCommonVariable.mBluetoothGatt == null) 
		{
            ActionUtils.showlogI("disconnect exit null");
            return;
        }
		
		// This only requests the disconnect; cleanup runs when STATE_DISCONNECTED reaches
		// mGattCallback.
		bleCommonVariable.mBluetoothGatt.disconnect();//gatt断开连接
        
    }
	
	/**
	  * 描述 :使用此Service后，关闭连接  	
	 */
	public void close()
	{
		try{
			 if (bleCommonVariable.mBluetoothGatt == null) {
	            return;
	        }
			 bleCommonVariable.mBluetoothDeviceAddress =null;
			 bleCommonVariable.mBluetoothGatt.close();
			 bleCommonVariable.mBluetoothGatt = null;
			 bleCommonVariable.mDevice = null;
			 // With mService cleared, the WJFunction send path returns -1 until something sets
			 // mService again.
			 WJVariables.mService = null;
			   
		}catch(Exception e)
		{
			 ActionUtils.showlogI("断开连接释放资源" + e.toString());
			 e.printStackTrace();
		}
	}
	
	/**
	  * 描述 :启用特征通知服务   	
	 */
	public int enableTXNotification()
	{
		// Needs mBluetoothGatt set and services discovered; returns -1 when the service is missing
		// and -2 when the TX characteristic is missing.
		BluetoothGattService RxService = bleCommonVariable.mBluetoothGatt.getService(SERVICE_UUID);
		if (RxService == null)
		{
			return -1;
		}
		BluetoothGattCharacteristic TxChar =  RxService.getCharacteristic(TX_CHAR_UUID);
		if (TxChar == null)
		{
			return -2;
		}
		// setCharacteristicNotification enables local callbacks, and writing the indication value
		// to the CCCD asks the peripheral to send them. A return of 0 means both requests were
		// issued, not that the descriptor write finished.
		bleCommonVariable.mBluetoothGatt.setCharacteristicNotification(TxChar,true);
		BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        bleCommonVariable.mBluetoothGatt.writeDescriptor(descriptor);
		return 0;
	}
	
	/**
	  * 描述 :把收到的BLE数据交给解析函数  	
	 */
	private void broadcastUpdate(String action,final BluetoothGattCharacteristic characteristic) 
	{
		byte[] data = null;	
		// Values from any other characteristic are dropped before parsing.
		if (TX_CHAR_UUID .equals(characteristic.getUuid()) )
		{
			data = characteristic.getValue();
		}
		if (data == null)
		{
			return;
		}
		int data_len = data.length;
		ActionUtils.showlogI("-->>@bleService.java 1.6 接受蓝牙数据 recv data："+MyParse.Frame2String(data)) ;
		
		WJFunction.Ble_recv(data,data_len);
	}

	/**
	  * 描述 :读取信息  
	  *@param characteristic	
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (WJVariables.mBluetoothAdapter == null || bleCommonVariable.mBluetoothGatt== null) {
            return;
        }
        bleCommonVariable.mBluetoothGatt.readCharacteristic(characteristic);
       
	}
    
	/**
	  * 描述 :发送蓝牙数据的实体方法，按每包最多20字节分包发送，失败时重发   
	  *@param value 发送数据
	  @return 0 ： 代表数据发送成功
	  @return -1 ：代表数据发送失败
	  @return -2 ：代表数据发送失败
	  @return -3：代表数据发送失败
	  @return -4：代表数据发送失败 
	 */
	public int writeRXCharacteristic(byte[] value)
	{
		ActionUtils.showlogI("-->>@bleService.java 1.7 蓝牙发送数据帧 writeRXCharacteristic begin");
		int count = value.length;
		// An empty array returns -1 before any connection check.
		if (count <= 0)
		{
			ActionUtils.showlogI("writeRXCharacteristic stop:byte[] value = null");
			return -1;
		}
		
		if (bleCommonVariable.mBluetoothGatt == null)
		{
			ActionUtils.showlogI("writeRXCharacteristic stop:bleCommonVariable.mBluetoothGatt = null");
			return -1;
		}
		BluetoothGattService RxService = bleCommonVariable.mBluetoothGatt.getService(SERVICE_UUID);
		if (RxService == null)
		{
			ActionUtils.showlogI("writeRXCharacteristic stop:RxService = null");
			return -2;
		}
		
        BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
        if (RxChar == null)
        {
			ActionUtils.showlogI("writeRXCharacteristic stop:RxChar = null");
        	return -3;
        }
        byte []subBuffer;
        int k = 0;
        int nReSendTime = 3;
        while (true) 
        {
        	// Chunk k starts at k*20 and holds at most 20 bytes. For example, 45 bytes go out as
        	// 20, 20 and 5; on the fourth pass nLen is 0 and the loop ends.
        	int offset = k*BLESENDLENGTH_MAX;
			int nLen = (count-offset < BLESENDLENGTH_MAX ? count-offset : BLESENDLENGTH_MAX);
	
			if (nLen <= 0)
	        {
				break;
	        }
			subBuffer = new byte[nLen];
	        for (int i=0; i<nLen; i++)
	        {
	        	subBuffer[i] = value[i + offset];
	        }
	        k++;
	        RxChar.setValue(subBuffer);
	        
	        // close can clear mBluetoothGatt while chunks are going out, so it is checked again
	        // before each write.
	        if (bleCommonVariable.mBluetoothGatt == null)
			{ 
				ActionUtils.showlogI("writeRXCharacteristic stop:bleCommonVariable.mBluetoothGatt = null");
				return -1;
			}
			ActionUtils.showlogI("-->>@bleService.java 1.7 蓝牙发送数据帧 send data:"+MyParse.Frame2String(value)) ;
	        boolean status = bleCommonVariable.mBluetoothGatt.writeCharacteristic(RxChar);
	        
	        ActionUtils.showlogI("writeCharacteristic(RxChar) status = "+ status);
	        // A false return waits 100 ms and undoes k++ to retry the same chunk. Three failures
	        // in a row return -4, with earlier chunks already sent.
	        if (status == false)
			{
	        	 try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				 nReSendTime--;
				 ActionUtils.showlogI("writeRXCharacteristic nReSendTime = "+ nReSendTime);
				 
				 if (nReSendTime > 0)
				 {
					 k--;
					 continue;
				 }
				 else
				 {
					 ActionUtils.showlogI("writeRXCharacteristic stop:nReSendTime < 0");
					 return -4;
				 }
			}
	        else
			{
	        	// Each successful chunk restores the retry budget, so the three-try limit applies
	        	// per chunk, not per message.
	        	nReSendTime = 3;
			}
		}
		ActionUtils.showlogI("-->>@bleService.java" + " writeRXCharacteristic success");
		return 0;
	}
}
