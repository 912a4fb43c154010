/*
 * Drives an on-board unit over a BLE link through a blocking request-and-reply API. connectDevice
 * scans, connects and enables notifications. After that, each command method builds a frame in a
 * local byte buffer, sends it with WJFunction.Ble_Tx_Data, and busy-waits on
 * WJVariables.gBleRecFlag until a reply arrives or a timeout passes. It then reads the reply with
 * WJFunction.Ble_Service_Rx_resData and checks FrameType and ErrorCode in
 * WJVariables.gble_rec_valid_data; the accepted reply type is the request tag plus 0x10, so 0x81
 * is answered by 0x91 and 0x82 by 0x92. Connection flags, the receive flag and decoded replies all
 * live in static WJVariables fields, so every wjOBU instance shares them and overlapping calls
 * would read and clear the same flag. Failures come back as method-specific numeric codes, never
 * as exceptions.
 */
package aldaria.etc.obu.service;

import android.content.Context;

import java.util.List;

import aldaria.etc.obu.common.DeviceInformation;
import aldaria.etc.obu.common.ServiceStatus;
import aldaria.etc.obu.common.WJFunction;
import aldaria.etc.obu.common.bleCommonVariable;
import aldaria.etc.obu.common.bleService;
import aldaria.etc.obu.utility.ActionUtils;
import aldaria.etc.obu.utility.CommonFunct;
import aldaria.etc.obu.utility.MyParse;

import wj.hdrsu352.obulib.libDes;

/**
 * Holds no fields of its own; every method reads and writes the static WJVariables state, so any
 * instance behaves like any other.
 */
public class wjOBU {
	/**
	 * @brief： 获取实例
	 * @return	新的wjOBU对象
	 */
	public static wjOBU getInstance(){
		ActionUtils.showlogW("此版本发布日期：20190510，版本号：1.0.5");
		// A new object is made on every call, but because all state is static the new object sees
		// the same connection and reply data as earlier ones.
		return new wjOBU();
	}
	/**
	 * @brief：启用BLE通道
	 * @param mContext：主的Activity Context
	 * @return	0-成功，
	  * 			-1-使能服务失败，
				10005:扫描设备超时
	 */
	 public ServiceStatus  connectDevice(final Context mContext){
		 
		ActionUtils.showlogW("/********************Runing::Do connectDevice() ，start!************************/");
		ActionUtils.showlogW(Thread.currentThread().getName());
		 // A fresh status object is built per call; on every path here only ServiceCode and
		 // ServiceInfo are filled.
		 ServiceStatus mServiceStatus = new ServiceStatus();
		 // Only the first non-null Context is stored; later calls with a different Context leave
		 // the stored one in place.
		 if(null==WJVariables.mContext){
			 WJVariables.mContext = mContext;
		 }
		 // Three paths follow. Already enabled returns 0 at once; connected but not enabled only
		 // calls enableTXNotification; otherwise a full scan, wait and enable is run.
		 if(WJVariables.enableServiceflag==true){
			 ActionUtils.showlogW("设备已连接，并使能服务");
			 mServiceStatus.ServiceCode = 0;
			 mServiceStatus.ServiceInfo = "Is Connected";
			 return mServiceStatus;
		 }
		 else
		 {
			  if(WJVariables.conflag==true){
				  ActionUtils.showlogW("设备已连接，未使能服务");
				  // A return of 0 from enableTXNotification is the only success; enableServiceflag
				  // mirrors the outcome, which is what the fast path above and getConnectStatus
				  // read.
				  int nRet  = WJVariables.mService.enableTXNotification() ;
					if( nRet==0){
						 mServiceStatus.ServiceCode = 0;
						 mServiceStatus.ServiceInfo = "connectDevice success!";
						 WJVariables.enableServiceflag = true;
						 ActionUtils.showlogW("/********************设备已连接，未使能服务，只使能服务，并使能成功************************/");
					}
					else
					{
						 mServiceStatus.ServiceCode = -1;
						 mServiceStatus.ServiceInfo = "connectDevice fail!";
						 WJVariables.enableServiceflag = false;
						 ActionUtils.showlogW("/********************设备已连接，未使能服务，只使能服务，并使能失败************************/");
					}
			  }
			  else
			  {
				    // enableServiceflag is cleared before scanning, so a scan that times out
				    // leaves the link reported as not connected.
				    WJVariables.conflag = false;
				    WJVariables.enableServiceflag = false;
					// The bleService is created once and reused by later calls and by
					// disconnectDevice through the same static field.
					if(WJVariables.mService==null)
			   		 {
			   			  WJVariables.mService =  new bleService();
			   		 }
			  	    WJVariables.mService.BleScan();
				    long moutTime=5000;  //操作时间判断,5秒
				    long BeginTime = System.currentTimeMillis();
			   		// Spins without sleeping on conflag, which nothing in this method sets to
			   		// true; the calling thread stays blocked until it flips or 5000 ms pass.
			   		do{	
					    if(System.currentTimeMillis()-BeginTime>=moutTime) {
							try {
								// On timeout the LE scan is stopped with the service's
								// mLeScanCallback, then the thread sleeps 1000 ms, so a timed-out
								// call takes roughly 6 s; an exception here is only printed and
								// the 10005 result is still returned.
								bleCommonVariable.mBluetoothAdapter.stopLeScan(WJVariables.mService.mLeScanCallback);
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
					    	mServiceStatus.ServiceCode = 10005;
					    	mServiceStatus.ServiceInfo = "Error::扫描设备超时";
							ActionUtils.showlogW("Error::扫描设备超时");
			    			return mServiceStatus;
			    		  }
			   		  }while(WJVariables.conflag==false);
			   		  ActionUtils.showlogW("连接到万集设备");
			   		 // Once conflag is seen, notifications are enabled exactly as in the
			   		 // already-connected path, with the same 0 and -1 results.
			   		 int nRet  = WJVariables.mService.enableTXNotification() ;
					  if( nRet==0){
							 mServiceStatus.ServiceCode = 0;
							 mServiceStatus.ServiceInfo = "connectDevice success!";
							 WJVariables.enableServiceflag = true;
							 ActionUtils.showlogW("/********************Runing::Do connectDevice() ,enable success,end!************************/");
						}
						else
						{
							 mServiceStatus.ServiceCode = -1;
							 mServiceStatus.ServiceInfo = "connectDevice fail!";
							 WJVariables.enableServiceflag = false;
							 ActionUtils.showlogW("/********************Runing::Do connectDevice() ,enable fail end!************************/");
						}
			  }
		 }
    	return mServiceStatus;
	 }
	 
	 /**
	  * @brief：设备初始化
	  * @return	0-成功，
		  * 			20001-WJFunction.getCheck()失败
		  * 			20002-ble 发送失败
		  * 			20003-ble 等待应答超时
		  * 			20004-ble 接收数据失败
		  * 			20005-ble 接收数据错误，指令标识错误
	  * @return  非00时，为错误代码
	  */
	public  ServiceStatus iniDev(){
		 ActionUtils.showlogW("/***************************Runing::Do iniDev() begin!*********************/");
		// Only the first byte of this buffer is used.
		byte[] mTXDataBuffer = new byte[1024]; 
		// The receive flag is cleared before sending so that a reply left from an earlier exchange
		// cannot end the wait below early; every command method repeats this step.
		WJVariables.gBleRecFlag=false;
		ServiceStatus iniSharingStatus = new ServiceStatus();
		int j;
		if(WJFunction.getCheck()==false){
			iniSharingStatus.ServiceCode = 20001;  //WJFunction.getCheck()失败
			iniSharingStatus.ServiceInfo = "fail";
			ActionUtils.showlogW("Error::Do WJFunction.getCheck() return false!");
		    return iniSharingStatus;
		}
		// A one-byte frame made only of the 0x80 tag, with no length or command bytes, unlike the
		// 0x81 frames in the other methods.
		mTXDataBuffer[0] = (byte) 0x80;
		// BeginTime is taken before the send, so the fixed 5000 ms budget covers both transmission
		// and waiting.
		long moutTime = 5000;
		long BeginTime = System.currentTimeMillis();
		j = WJFunction.Ble_Tx_Data(mTXDataBuffer, 1);
		if(j!=0 ){
			iniSharingStatus.ServiceCode = 20002;  //ble 发送失败
			iniSharingStatus.ServiceInfo = "fail";
			ActionUtils.showlogW("Error::Do WJFunction.Ble_Tx_Data() fail!");
			return iniSharingStatus;
		}
		// Busy-wait with no sleep; it ends when the receive flag turns true, or returns 20003 once
		// 5000 ms have passed.
		do{
			if(System.currentTimeMillis()-BeginTime>=moutTime) {
				iniSharingStatus.ServiceCode = 20003;  //ble 等待应答超时
				iniSharingStatus.ServiceInfo = "timeout";
				ActionUtils.showlogW("Error::Do WJFunction.Ble_Service_Rx_resData() timeout!");
				return iniSharingStatus;
			}	
		}while(WJVariables.gBleRecFlag!=true);
		// Clearing the flag before reading marks this reply as consumed, so the next exchange
		// waits for a new one.
		WJVariables.gBleRecFlag=false;
		//读取蓝牙数据
	     j = WJFunction.Ble_Service_Rx_resData();
		 if(j!=0 ){
			iniSharingStatus.ServiceCode = 20004;  //ble 接收数据失败
			iniSharingStatus.ServiceInfo = "fail";
			ActionUtils.showlogW("Error::Do WJFunction.Ble_Service_Rx_resData() error:::001!");
			return iniSharingStatus;
		}
		// -112 is the signed byte value of 0x90, the reply type for the 0x80 tag; a different type
		// or a non-zero ErrorCode both give 20005.
		if(WJVariables.gble_rec_valid_data.FrameType==-112&&WJVariables.gble_rec_valid_data.ErrorCode==0) {
			iniSharingStatus.ServiceCode = 0;
	        iniSharingStatus.ServiceInfo = "success";
			ActionUtils.showlogW("/*********************Runing::Do iniDev() end!*********************/");
			return iniSharingStatus;
	    }
		iniSharingStatus.ServiceCode = 20005;  //ble 接收数据错误，指令标识错误
		iniSharingStatus.ServiceInfo = "fail";
		ActionUtils.showlogW("Error::Do WJFunction.Ble_Service_Rx_resData() error:::002!");
		return iniSharingStatus;
	}
	/**
	 * @brief：停用BLE通道
	 * @return	0-成功，
	 * 30001：断开连接超时
	 * @return  非00时，为错误代码
	 */
	public  ServiceStatus disconnectDevice(){
		ActionUtils.showlogW("/*************Runing::Do disconnectDevice() begin!************************/");
		ServiceStatus disconnectStatus = new ServiceStatus();
		// The 1000 ms limit is fixed here and not taken from WJVariables.mTimeOut.
		Long moutTime = 1000L;
		Long BeginTime = System.currentTimeMillis();
		// No device or no service counts as already disconnected: 0 is returned without calling
		// disconnect.
		if(bleCommonVariable.mDevice==null||WJVariables.mService==null){
			disconnectStatus.ServiceCode = 0;  //无设备或服务，视为已断开
			disconnectStatus.ServiceInfo = "disconnectDevice success!";
			ActionUtils.showlogW("Runing::Do disconnectDevice() end!，断开连接成功");
			return disconnectStatus;
		}
		WJVariables.mService.disconnect();
		// Waits, without sleeping, for conflag to drop to false; if it is still true after 1000 ms
		// the call returns 30001.
		do{
			if(System.currentTimeMillis()-BeginTime>=moutTime) {
				disconnectStatus.ServiceCode = 30001;  //disconnect()运行超时
				disconnectStatus.ServiceInfo = "timeout";
				ActionUtils.showlogW("Error::Do disconnect() timeout fail!");
			   	return disconnectStatus;	
			}	
		}while(WJVariables.conflag==true);
		disconnectStatus.ServiceCode = 0;
		disconnectStatus.ServiceInfo = "disconnectDevice success!";
		ActionUtils.showlogW("/***************************Runing::Do disconnectDevice() end!，断开连接成功************************/");
		return disconnectStatus;
	}
	
	/**
	  * @brief：关闭设备
	  * @return	0-成功，
		  		40001：WJFunction.getCheck()失败
		 		40005：PROG_APDU_B13 发送失败
		  		40006：PROG_APDU_B13 等待应答超时
		 		40007：PROG_APDU_B13 接收失败
		 		40008：PROG_APDU_B13 返回错误
	  * @return  非00时，为错误代码
	  */
	public  ServiceStatus  colseDevice(){
		ActionUtils.showlogW("/***************************Runing::Do colseDevice() begin!***************************/");
		ServiceStatus mBleTxPromptStatusBarStatus = new ServiceStatus();
		// 256 bytes is ample for the 4-byte frame built below.
		byte[] mTXDataBuffer = new byte[256];
		WJVariables.gBleRecFlag=false;
		int i=-1;
		long moutTime;
		long BeginTime;
		if(WJFunction.getCheck()==false){
			mBleTxPromptStatusBarStatus.ServiceCode = 40001;  
			mBleTxPromptStatusBarStatus.ServiceInfo = "false";
			ActionUtils.showlogW("Error::Do WJFunction.getCheck() return false!");
		    return mBleTxPromptStatusBarStatus;
		}
			// The frame layout used by the 0x81 commands is tag, then a 16-bit length sent low
			// byte first that counts only the command byte, then the command byte 0xC3, so 4 bytes
			// are sent in all.
			mTXDataBuffer[0] = (byte) 0x81;  //打包发送的数据
			mTXDataBuffer[1] = 0x01;   //数据长度
			mTXDataBuffer[2] = 0x00;   //数据长度
			mTXDataBuffer[3] = (byte) 0xC3;   //指令ID
			// The timeout comes from the shared WJVariables.mTimeOut, unlike iniDev's fixed 5000
			// ms.
			moutTime = WJVariables.mTimeOut;
			BeginTime = System.currentTimeMillis();
			i = WJFunction.Ble_Tx_Data(mTXDataBuffer, 4);
			if(i!=0){
				mBleTxPromptStatusBarStatus.ServiceCode = 40005;  //40005： PROG_APDU_B13 发送失败
				mBleTxPromptStatusBarStatus.ServiceInfo = "fail";
				ActionUtils.showlogW("Error::Do WJFunction.Ble_Tx_Data() fail!");
				return mBleTxPromptStatusBarStatus;
			}
			// The timeout, receive and bad-reply failures also copy the code and text into ObuCode
			// and ObuInfo; the send-failure path sets only ServiceCode and ServiceInfo.
			do{
				if(System.currentTimeMillis()-BeginTime>=moutTime) {
					mBleTxPromptStatusBarStatus.ServiceCode = 40006;  //40006： PROG_APDU_B13 等待应答超时
					mBleTxPromptStatusBarStatus.ServiceInfo = "PROG_APDU_B13 error";
					mBleTxPromptStatusBarStatus.ObuCode = mBleTxPromptStatusBarStatus.ServiceCode;  
					mBleTxPromptStatusBarStatus.ObuInfo = mBleTxPromptStatusBarStatus.ServiceInfo;
					return mBleTxPromptStatusBarStatus;
				}
			}while(WJVariables.gBleRecFlag==false);
			WJVariables.gBleRecFlag=false;
			//读取蓝牙数据
			i = WJFunction.Ble_Service_Rx_resData();
			if(i!=0){
				mBleTxPromptStatusBarStatus.ServiceCode = 40007;  //40007：PROG_APDU_B13 接收失败
				mBleTxPromptStatusBarStatus.ServiceInfo = "PROG_APDU_B13 error";
				mBleTxPromptStatusBarStatus.ObuCode = mBleTxPromptStatusBarStatus.ServiceCode;
				mBleTxPromptStatusBarStatus.ObuInfo = mBleTxPromptStatusBarStatus.ServiceInfo;
				return mBleTxPromptStatusBarStatus;
			}
			//判断返回数据是否正确
			if (WJVariables.gble_rec_valid_data.FrameType==(byte) 0x91 && WJVariables.gble_rec_valid_data.ErrorCode==0)
					{
						 mBleTxPromptStatusBarStatus.ServiceCode = 0;
						 mBleTxPromptStatusBarStatus.ServiceInfo = "success";
						 ActionUtils.showlogW("/*************************Runing::Do colseDevice() end!************************/");
						 return mBleTxPromptStatusBarStatus;
					}
		    mBleTxPromptStatusBarStatus.ServiceCode = 40008;  //40008：		PROG_APDU_B13 返回错误
				mBleTxPromptStatusBarStatus.ServiceInfo = "PROG_APDU_B13_BLE_STATUS ERROR";
				mBleTxPromptStatusBarStatus.ObuCode = mBleTxPromptStatusBarStatus.ServiceCode;
				mBleTxPromptStatusBarStatus.ObuInfo = mBleTxPromptStatusBarStatus.ServiceInfo;
		    return mBleTxPromptStatusBarStatus;
		
	}
	/**
	  * @brief：初始化设备授权
	  * @param strAuthCode 认证码，至少8字节
	  * @return	20001：WJFunction.getCheck()失败
	 		50001：输入认证码长度错误
	 		50002：发送指令失败
	  		50003：等待应答超时
	  		50004：接收失败
	  		50005：接收数据错误，指令标识错误
	  		50006：校验失败
	  * @return  非00时，为错误代码
	  */
	public  int intAuthDevice(String strAuthCode){
		 ActionUtils.showlogW("/********************Runing :: Do intAuthDevice() ,start!************************/");
		 byte[] mTXDataBuffer = new byte[1024];
		 WJVariables.gBleRecFlag=false;
		 int j;
		 long moutTime;
		 long BeginTime;
			if(WJFunction.getCheck()==false){
		      ActionUtils.showlogW("Error::Do WJFunction.getCheck() return false!");
		      return 20001;  //WJFunction.getCheck()失败
			}
			// MyParse.Parse turns the code string into bytes; only the first 8 are used, any
			// further bytes are ignored, and fewer than 8 return 50001.
			byte [] temp = MyParse.Parse(strAuthCode);
			// Key expansion: bytes 0–7 copy the code and bytes 8–15 copy it reversed, because
			// temp[15-i] runs from temp[7] down to temp[0]. For code bytes 01..08 the key is 01 02
			// .. 08 08 07 .. 01.
			byte[] mkeyA = new  byte[16];
			if(temp.length<8)
			{
				ActionUtils.showlogW("输入认证码长度不正确");
				return 50001;  //输入认证码长度错误
			}
			//分散密钥
			//输入8字节密钥，扩展为16字节密钥
			for(int i=0;i<8;i++)
			{
				 mkeyA[i] = temp[i];
			}
			for(int i=8;i<16;i++)
			{
				mkeyA[i] = temp[15-i];
			}
			//当前时间
			long times = System.currentTimeMillis(); 
			// The current millisecond time is stored big-endian: each pass writes the low byte at
			// the next lower index and shifts right by 8, so a value 0x0102030405060708 becomes 01
			// 02 03 04 05 06 07 08.
			byte[] bDataA =new byte[8];
			for(int i=0;i<8;i++)
			{
				bDataA[7-i]= new Long(0xff&times).byteValue();
				times>>=8;
			}
			//计算MAC
			byte[] bMAC =new byte[8];
			byte[] bInitA =new byte []{0x41,0x42,0x43,0x44,0x45,0x46,0x47,0x48};
			// The triple-DES MAC of the 8 timestamp bytes is computed with the expanded key and
			// the fixed 8-byte initial value bInitA; its result code is logged.
			int nRet = libDes.TripleMAC(mkeyA, bDataA, 8, bInitA, bMAC);
			ActionUtils.showlogW("TripleMAC计算返回结果："+nRet);
			//组装认证指令：时间8字节 + MAC前4字节
			mTXDataBuffer[0] = (byte) 0x84;
			mTXDataBuffer[1] = (byte) 0x0D;
			mTXDataBuffer[2] = (byte) 0x00;
			mTXDataBuffer[3] = (byte) 0xC4;
			int index=4;
			for(int i=0;i<8;i++)
			{
				 mTXDataBuffer[index] = bDataA[i];
				 index++;
			}
			for(int i=0;i<4;i++)
			{
				mTXDataBuffer[index] = bMAC[i];
				 index++;
			}
			// This exchange waits a fixed 10 s rather than WJVariables.mTimeOut.
			moutTime = 10000;  //等待应答10秒
			BeginTime = System.currentTimeMillis();
			j = WJFunction.Ble_Tx_Data(mTXDataBuffer, index);
			if(j!=0){
				ActionUtils.showlogW("发送指令失败");
				return 50002; //发送指令失败
		      }
			do{
				if(System.currentTimeMillis()-BeginTime>=moutTime) {
					ActionUtils.showlogW("Error::Do In_Icc_Dir/WJFunction.Ble_Service_Rx_resData() timeout!");
			      	  return 50003;  //等待应答超时
				}	
			}while(WJVariables.gBleRecFlag!=true);
			WJVariables.gBleRecFlag=false;
			//读取蓝牙数据
		    j = WJFunction.Ble_Service_Rx_resData();
			 if(j!=0 ){
				 ActionUtils.showlogW("Error::Do intAuthDevice/WJFunction.Ble_Service_Rx_resData() error:::001!");
					return 50004; //接收失败
			}
			// The reply must be type 0x94 with ErrorCode 0; Content[1] then carries the device's
			// result, and any non-zero value gives 50006.
			if(WJVariables.gble_rec_valid_data.FrameType==(byte) 0x94&&WJVariables.gble_rec_valid_data.ErrorCode==0) {
				if(WJVariables.gble_rec_valid_data.Content[1]!=0)
				{
					ActionUtils.showlogW("校验失败！");
					return 50006;  //校验失败
				}
				ActionUtils.showlogW("/**************************Do intAuthDevice end**********************/");
		    }
			else
			{
				ActionUtils.showlogW("Error::Do intAuthDevice/WJFunction.Ble_Service_Rx_resData() error:::002!");
				return 50005;  //接收数据错误，指令标识错误
			}
			// j is 0 here, since every non-zero receive result has already returned, so success is
			// reported as 0.
			return j;
	 }
	/**
	  * @brief：更改授权码
	  * @param strOldAuthorizationCode 老的授权码
	  * @param strNewAuthorizationCode 新的授权码
	  * @return	60001：WJFunction.getCheck()失败
	 		60002：老授权码长度错误
	  		60003：新授权码长度错误
	 		60004：发送指令失败
	  		60005：等待应答超时
	  		60007：接收失败
	  		60008：接收数据错误，指令标识错误
	  		30008：更改校验码失败
	  * @return  非00时，为错误代码
	  */
	public int upDateAuthCode(String strOldAuthorizationCode,String strNewAuthorizationCode){
		 ActionUtils.showlogW("/********************Runing::Do upDateAuthCode() begin!*********************/");
		 byte[] mTXDataBuffer = new byte[1024];
		 WJVariables.gBleRecFlag=false;
		 int j;
		 long moutTime;
		 long BeginTime;
		if(WJFunction.getCheck()==false){
		      ActionUtils.showlogW("Error::Do WJFunction.getCheck() return false!");
		      return 60001;  //WJFunction.getCheck()失败
		}
		//用老授权码对新授权码做3DES加密，授权码至少8字节否则报错
		byte [] temp = MyParse.Parse(strOldAuthorizationCode);	
		// The old code yields a different key from intAuthDevice's: its first 8 bytes reversed
		// fill bytes 0–7 and bytes 8–15 repeat them, so 01..08 gives 08..01 08..01. Fewer than 8
		// parsed bytes return 60002.
		byte[] mkeyA = new  byte[16];
					if(temp.length<8)
					{
						ActionUtils.showlogW("输入认证码长度不正确");
						return 60002;  //老授权码长度错误
					}
								//老授权码分散成16字节密钥
								for(int i=0;i<8;i++)
				    		        {  //老授权码反序，后8字节重复前8字节
								    	 mkeyA[i] = temp[7-i];
								    }
								for(int i=8;i<16;i++)
								{
									mkeyA[i] = mkeyA[i-8];
								}
									
							
				 //新授权码
			temp = MyParse.Parse(strNewAuthorizationCode);	
			// The new code is expanded the way intAuthDevice expands its code, forward then
			// reversed, so 01..08 becomes 01..08 08..01; fewer than 8 bytes return 60003.
			byte[] mkeyB = new  byte[16];
				if(temp.length<8)
				{
					ActionUtils.showlogW("输入认证码长度不正确");
					return 60003;  //新授权码长度错误
				}
								//新授权码扩展为16字节
								for(int i=0;i<8;i++)
							        {
							    	 mkeyB[i] = temp[i];
							    }
								for(int i=8;i<16;i++)
								{
									mkeyB[i] = temp[15-i];
								}
									
								
			long times = System.currentTimeMillis(); 
			byte[] bDataA =new byte[8];
			for(int i=0;i<8;i++)
			{
				 bDataA[7-i]= new Long(0xff&times).byteValue();
				 times>>=8;
			}
			byte[] bMAC =new byte[8];
			byte[] bInitA =new byte []{0x41,0x42,0x43,0x44,0x45,0x46,0x47,0x48};
			// libDes.TripleDes fills the 16-byte bDataC from mkeyB and mkeyA; all 16 bytes go into
			// the frame, and only the first 8 feed the MAC.
			byte[] bDataC =new byte[16];
			byte[] bDataD =new byte[8];
			//以老授权码为密钥加密新授权码
			libDes.TripleDes(1,16,mkeyB,mkeyA,bDataC);
			for(int i=0;i<8;i++)
			{  //取加密后前八个字节

				    bDataD[i] = bDataC[i];
			}
			// A single-DES MAC is computed with mkeyA, bInitA and bDataD, the first 8 bytes of
			// bDataC; only the first 4 MAC bytes are sent.
			libDes.SingleMAC(mkeyA,bInitA,8,bDataD,bMAC);
			// Length 0x0015 = 21 counts the command byte 0xC5, 16 cipher bytes and 4 MAC bytes, so
			// index ends at 24 bytes to send.
			mTXDataBuffer[0] = (byte) 0x84;
			mTXDataBuffer[1] = (byte) 0x15;
			mTXDataBuffer[2] = (byte) 0x00;
			mTXDataBuffer[3] = (byte) 0xC5;
						int index=4;
						for(int i=0;i<16;i++)
						{
							mTXDataBuffer[index] = bDataC[i];
							index++;
						}
						for(int i=0;i<4;i++)
						{
							mTXDataBuffer[index] = bMAC[i];
							 index++;
						}
						moutTime = 10000;  //等待应答10秒
						BeginTime = System.currentTimeMillis();
						// A send failure returns 60004 before any waiting starts.
						j = WJFunction.Ble_Tx_Data(mTXDataBuffer, index);
						if(j!=0){
							 ActionUtils.showlogW("发送指令失败");
						    return 60004; //发送指令失败
					      }
						do{
							if(System.currentTimeMillis()-BeginTime>=moutTime) {
								ActionUtils.showlogW("Error::Do In_Icc_Dir/WJFunction.Ble_Service_Rx_resData() timeout!");
						    	return 60005;  //等待应答超时
							}	
						}while(WJVariables.gBleRecFlag!=true);
						WJVariables.gBleRecFlag=false;
						//读取蓝牙数据
					    j = WJFunction.Ble_Service_Rx_resData();
						 if(j!=0 ){
								ActionUtils.showlogW("Error::Do intAuthDevice/WJFunction.Ble_Service_Rx_resData() error:::001!");
								return 60007; //接收失败
						}
						// The reply checks match intAuthDevice, but a refused change returns 30008
						// and a wrong reply type returns 60008; success again returns j, which is
						// 0.
						if(WJVariables.gble_rec_valid_data.FrameType==(byte) 0x94&&WJVariables.gble_rec_valid_data.ErrorCode==0) {
							if(WJVariables.gble_rec_valid_data.Content[1]!=0){
								ActionUtils.showlogW("更改校验码失败！");
								return 30008;  //更改校验码失败
							}
							ActionUtils.showlogW("/*******************************Do intAuthDevice end************************************/");
					    }
						else
						{
							ActionUtils.showlogW("Error::Do intAuthDevice/WJFunction.Ble_Service_Rx_resData() error:::002!");
							return 60008;  //接收数据错误，指令标识错误
						}
				  return j;		
			}	
	/*获取BLE通道连接状态
	 * 
	 */
	 public ServiceStatus  getConnectStatus(){
			ActionUtils.showlogW("/****************************getConnectStatus(), start!******************************/");
		 // Also resets the shared receive flag, so a reply that arrived but was not yet consumed
		 // will no longer end a wait in another method.
		 WJVariables.gBleRecFlag=false;
		 ServiceStatus mServiceStatus = new ServiceStatus();
		 // Only enableServiceflag is consulted, so a link that is connected but has no
		 // notifications enabled reports 70001.
		 if(WJVariables.enableServiceflag==true){
			 ActionUtils.showlogW("查询状态，设备已连接");
			 mServiceStatus.ServiceCode = 0;
			 mServiceStatus.ServiceInfo = "Is Connected";
			 ActionUtils.showlogW("/******************************getConnectStatus() ，end!***************************/");
			 return mServiceStatus;
		 }
		 else
		 {
			 ActionUtils.showlogW("查询状态，设备未连接");
			 mServiceStatus.ServiceCode =70001;
			 mServiceStatus.ServiceInfo = "Is not Connected";
			  ActionUtils.showlogW("/******************************getConnectStatus() ，end!***************************/");
			  return mServiceStatus;
		 }
	 }
	/**
	 * @brief：指令透传
	 * @param strObuAID 指令标识，0x10 或 0x20
	 * @param strObuData 上行请求数据
	 * @param reqDataLen 请求数据长度，须与数据长度一致且不超过0x7F
	 * @return	ServiceCode 0：成功，ServiceInfo 为返回数据
	 * @return  ServiceCode 非0：错误代码
	 */
	public ServiceStatus TransMingwenCommand(String strObuAID,String strObuData,int reqDataLen){
		ActionUtils.showlogW("/************************Runing::Do TransMingwenCommand() begin!*****************************/");
		byte[] mTXDataBuffer = new byte[1024]; 
		WJVariables.gBleRecFlag=false;
		ServiceStatus mServiceStatus = new ServiceStatus();
		mServiceStatus.ServiceCode = -1;
		int j;
		long moutTime;
		long BeginTime;
		if(WJFunction.getCheck()==false){
			mServiceStatus.ServiceCode = 80001;//80001：WJFunction.getCheck()失败
			mServiceStatus.ServiceInfo = "fail";
			ActionUtils.showlogW("Error::Do WJFunction.getCheck() return false!");
		    return mServiceStatus;
		}
		//检验指令标识
		byte[] bObuAID = MyParse.Parse(strObuAID);
		// The AID string must parse to exactly one byte (80002 otherwise), and that byte must be
		// 0x10 or 0x20 (80003 otherwise); it is placed right after the 0x82 tag.
		if(bObuAID.length!=1){
			mServiceStatus.ServiceCode = 80002; //80002：AID长度不正确;
			mServiceStatus.ServiceInfo = "parameter cmd error";
			ActionUtils.showlogW("Error::parameter cmd error!");
		    return mServiceStatus;
		}
		mTXDataBuffer[0] = (byte) 0x82;
		if(bObuAID[0]==(byte) 0x10||bObuAID[0]==(byte) 0x20)
		{
			mTXDataBuffer[1] = (byte) bObuAID[0];
		}
		else
		{
			mServiceStatus.ServiceCode = 80003; //AID不正确;
			mServiceStatus.ServiceInfo = "parameter cmd error";
			ActionUtils.showlogW("Error::parameter cmd error!");
		    return mServiceStatus;
		}
		//解析数据
		byte[] bData = MyParse.Parse(strObuData);
		int  bDataLen = bData.length;
		// The parsed data must be exactly reqDataLen bytes and at most 0x7F, so the single
		// per-command length byte at index 5 always holds it.
		if(bDataLen!=reqDataLen||reqDataLen>0x7F) {
			mServiceStatus.ServiceCode = 80004;   //80004：parameter reqDataLen error;
			mServiceStatus.ServiceInfo = "parameter reqDataLen error";
			ActionUtils.showlogW("Error::parameter reqDataLen error!");
		    return mServiceStatus;
		}
		// The length field counts the command-count byte and the per-command length byte as well
		// as the data: with 5 data bytes it is 7, stored low byte in [2] and high byte in [3].
		bDataLen += 2;
		mTXDataBuffer[2] = (byte) (bDataLen);
		mTXDataBuffer[3] = (byte) (bDataLen>>8);
		// One command follows; its length is in [5] and its bytes start at index 6, so 5 data
		// bytes make an 11-byte frame.
		mTXDataBuffer[4]=0x1;
		mTXDataBuffer[5]=(byte) (bDataLen-2);
		System.arraycopy(bData, 0, mTXDataBuffer, 6,bDataLen-2);
		
		moutTime = WJVariables.mTimeOut;
		BeginTime = System.currentTimeMillis();
		// Bytes sent are the 6 header bytes plus the data length, because bDataLen was raised by 2
		// above.
		j = WJFunction.Ble_Tx_Data(mTXDataBuffer, 6+bDataLen-2);
		if(j!=0 ){
			mServiceStatus.ServiceCode = 80005;//80005：Do WJFunction.Ble_Tx_Data() fail!
			mServiceStatus.ServiceInfo = "fail";
			ActionUtils.showlogW("Error::Do WJFunction.Ble_Tx_Data() fail!");
			return mServiceStatus;
		}
		do{
			if(System.currentTimeMillis()-BeginTime>=moutTime)  {
				mServiceStatus.ServiceCode = 80006;//80006：PROG_APDU_B10 error!
				mServiceStatus.ServiceInfo = "PROG_APDU_B10 error";
				mServiceStatus.ObuCode = mServiceStatus.ServiceCode;
				mServiceStatus.ObuInfo = mServiceStatus.ServiceInfo;
				return mServiceStatus;	
			}	
		}while(WJVariables.gBleRecFlag!=true);
		WJVariables.gBleRecFlag=false;
		//读取蓝牙数据
		j = WJFunction.Ble_Service_Rx_resData();
		if(j!=0 ){
			mServiceStatus.ServiceCode = 80007;//80007：接收失败
			mServiceStatus.ServiceInfo ="PROG_APDU_B10 error";
			mServiceStatus.ObuCode = mServiceStatus.ServiceCode;
			mServiceStatus.ObuInfo =   mServiceStatus.ServiceInfo;
			return mServiceStatus;
		}
		// The reply must be type 0x92 with ErrorCode 0 and then pass
		// Decode_PROG_TransMingwenCommand; the result is read from
		// WJVariables.gTransMingwenCommand.
		if(WJVariables.gble_rec_valid_data.FrameType==(byte) 0x92&&WJVariables.gble_rec_valid_data.ErrorCode==0) {
			j=WJInit.Decode_PROG_TransMingwenCommand();
			if(j!=0 ){
				mServiceStatus.ServiceCode = 80009;  //80009：Do WJInit.Decode_PROG_TransMingwenCommand() fail!
				mServiceStatus.ServiceInfo = "fail";
				ActionUtils.showlogW("Error::Do WJInit.Decode_PROG_TransMingwenCommand() fail!");
				return mServiceStatus;
			}
			// ServiceInfo is built as the hex of each returned APDU, concatenated in order, then
			// '&', then the 64-byte signature as hex when b_singedflag is set; with no signature
			// the string ends at '&'.
			mServiceStatus.ServiceInfo = "";
			// b_apdulist gives the number of returned APDUs, and b_apdulen[i] gives how many bytes
			// of b_apdudata[i] are formatted.
			for(int i=0;i<WJVariables.gTransMingwenCommand.b_apdulist;i++)
			{
				mServiceStatus.ServiceInfo += (CommonFunct.byte_to_hexstring(WJVariables.gTransMingwenCommand.b_apdudata[i],
						WJVariables.gTransMingwenCommand.b_apdulen[i],
						0, WJVariables.gTransMingwenCommand.b_apdulen[i],""));
			}
			mServiceStatus.ServiceInfo  += "&";
			if(WJVariables.gTransMingwenCommand.b_singedflag==true)
			{
				mServiceStatus.ServiceInfo  += (CommonFunct.byte_to_hexstring(WJVariables.gTransMingwenCommand.b_singed,
						64,
						0, 64,""));
			}
			mServiceStatus.ServiceCode = 0;
			ActionUtils.showlogW("/**********************************Runing::Do TransMingwenCommand() end!*******************/");
			return mServiceStatus;
	    }
		mServiceStatus.ServiceCode = 80008;  //80008：返回帧错误
		mServiceStatus.ServiceInfo = "PROG_APDU_B10_BLE_STATUS ERROR";
		mServiceStatus.ObuCode = mServiceStatus.ServiceCode;
		mServiceStatus.ObuInfo = mServiceStatus.ServiceInfo;
		return mServiceStatus;
		}
	/**
	 * @brief：获取设备信息
	 * @return	ErrorCode = 90001：WJFunction.getCheck()失败
	  * 		等待应答超时：ErrorCode=90002,-1,90006,90008,90010
	 * 		单条命令返回帧错误：
	  		ErrorCode=90003,90005,90007,90009,90011
	  * 		其余非0值为发送、接收或解析函数的返回值
	  * @return  非00时，为错误代码
	 */
	public DeviceInformation getDeviceInformation(){
		  // Runs five 0x81 commands in a fixed order, C5, C1, CC, C2 and C0, and decodes each with
		  // WJInit.Decode_PROG_GetDeviceInformation using index 3, 1, 4, 2 and 0. The first
		  // failure returns at once and the remaining commands are not sent.
		  ActionUtils.showlogW("/*******************************Runing::Do getDeviceInformation() begin!*****************************/");
		 byte[] mTXDataBuffer = new byte[256];
		 WJVariables.gBleRecFlag=false;
		 int j;
		 long moutTime;
		 long BeginTime;
		 // ErrorCode holds the running status: raw return values from Ble_Tx_Data,
		 // Ble_Service_Rx_resData and the decoders, or one of the 900xx codes, and it is 0 only
		 // when all five exchanges succeed.
		 DeviceInformation mDeviceInformation = new  DeviceInformation();
		if (WJFunction.getCheck()==false){
			mDeviceInformation.ErrorCode = 90001;  // WJFunction.getCheck()失败
			ActionUtils.showlogW("Error::Do WJFunction.getCheck() return false!");
		    return mDeviceInformation;
		}
		//命令：C5
		mTXDataBuffer[0] = (byte) 0x81;
		mTXDataBuffer[1] = 0x01;
		mTXDataBuffer[2] = 0x00;
		mTXDataBuffer[3] = (byte) 0xC5;
		moutTime = WJVariables.mTimeOut;
		BeginTime = System.currentTimeMillis();
		j=WJFunction.Ble_Tx_Data(mTXDataBuffer, 4);
		// ErrorCode takes the send result even on success, where it is 0 and is overwritten once
		// the reply is read.
		mDeviceInformation.ErrorCode = j;
		if(j!=0)
		{
			ActionUtils.showlogW("Error::Do WJFunction.Ble_Tx_Data() fail!");
			return mDeviceInformation;
		}
		do{
			if(System.currentTimeMillis()-BeginTime>=moutTime) {
				mDeviceInformation.ErrorCode = 90002;
				return mDeviceInformation;	
			}	
		}while(WJVariables.gBleRecFlag!=true);
		WJVariables.gBleRecFlag=false;
		//读取蓝牙数据
		mDeviceInformation.ErrorCode = WJFunction.Ble_Service_Rx_resData();
		if(mDeviceInformation.ErrorCode!=0) return mDeviceInformation;
		if(WJVariables.gble_rec_valid_data.FrameType==(byte) 0x91&&WJVariables.gble_rec_valid_data.ErrorCode==0) {
			mDeviceInformation.ErrorCode = WJInit.Decode_PROG_GetDeviceInformation(3);
			if(mDeviceInformation.ErrorCode!=0) 
			{
				ActionUtils.showlogW("Error::Do WJInit.Decode_PROG_GetDeviceInformation(3) fail!");
				return mDeviceInformation;
			}
		}
		else
		{
			mDeviceInformation.ErrorCode = 90003;//90003：返回帧错误
			return mDeviceInformation;
		}
		//命令：C1
		mTXDataBuffer[0] = (byte) 0x81;
		mTXDataBuffer[1] = 0x01;
		mTXDataBuffer[2] = 0x00;
		mTXDataBuffer[3] = (byte) 0xC1;
		// moutTime is read from mTimeOut here for the last time; the CC, C2 and C0 exchanges reuse
		// it and only reset BeginTime.
		moutTime = WJVariables.mTimeOut;
		BeginTime = System.currentTimeMillis();
		j=WJFunction.Ble_Tx_Data(mTXDataBuffer, 4);
		if(j!=0)
		{
			ActionUtils.showlogW("Error::Do WJFunction.Ble_Tx_Data() fail!");
			mDeviceInformation.ErrorCode = j;
			return mDeviceInformation;
		}
		do{
			if(System.currentTimeMillis()-BeginTime>=moutTime) {
				// This step's timeout code is -1 rather than a 900xx value.
				mDeviceInformation.ErrorCode = -1;
				return mDeviceInformation;	
			}	
		}while(WJVariables.gBleRecFlag!=true);
		WJVariables.gBleRecFlag=false;
		//读取蓝牙数据
		mDeviceInformation.ErrorCode = WJFunction.Ble_Service_Rx_resData();
		if(mDeviceInformation.ErrorCode!=0) return mDeviceInformation;
		if(WJVariables.gble_rec_valid_data.FrameType==(byte) 0x91&&WJVariables.gble_rec_valid_data.ErrorCode==0) {
			mDeviceInformation.ErrorCode = WJInit.Decode_PROG_GetDeviceInformation(1);
			if(mDeviceInformation.ErrorCode!=0) 
			{
				ActionUtils.showlogW("Error::Do WJInit.Decode_PROG_GetDeviceInformation(1) fail!");
				return mDeviceInformation;
			}
		}
		else
		{
			mDeviceInformation.ErrorCode = 90005;//90005：返回帧错误
			return mDeviceInformation;
		}
		//命令：CC
		mTXDataBuffer[0] = (byte) 0x81;
		mTXDataBuffer[1] = 0x01;
		mTXDataBuffer[2] = 0x00;
		mTXDataBuffer[3] = (byte) 0xCC;
		// The timer restarts for each command, so each of the five exchanges gets the full timeout
		// on its own.
		BeginTime = System.currentTimeMillis();
		j=WJFunction.Ble_Tx_Data(mTXDataBuffer, 4);
		if(j!=0)
		{
			ActionUtils.showlogW("Error::Do WJFunction.Ble_Tx_Data() fail!");
			mDeviceInformation.ErrorCode = j;
			return mDeviceInformation;
		}
		do{
			if(System.currentTimeMillis()-BeginTime>=moutTime) {
				mDeviceInformation.ErrorCode = 90006;
				return mDeviceInformation;	
			}	
		}while(WJVariables.gBleRecFlag!=true);
		WJVariables.gBleRecFlag=false;
		//读取蓝牙数据
		mDeviceInformation.ErrorCode = WJFunction.Ble_Service_Rx_resData();
		if(mDeviceInformation.ErrorCode!=0) return mDeviceInformation;
		if(WJVariables.gble_rec_valid_data.FrameType==(byte) 0x91&&WJVariables.gble_rec_valid_data.ErrorCode==0) {
			mDeviceInformation.ErrorCode = WJInit.Decode_PROG_GetDeviceInformation(4);
			if(mDeviceInformation.ErrorCode!=0) 
			{
				ActionUtils.showlogW("Error::Do WJInit.Decode_PROG_GetDeviceInformation(4) fail!");
				return mDeviceInformation;
			}
		}
		else
		{
			mDeviceInformation.ErrorCode = 90007;//90007：返回帧错误
			return mDeviceInformation;
		}
		//命令：C2
		mTXDataBuffer[0] = (byte) 0x81;
		mTXDataBuffer[1] = 0x01;
		mTXDataBuffer[2] = 0x00;
		mTXDataBuffer[3] = (byte) 0xC2;
		BeginTime = System.currentTimeMillis();
		j=WJFunction.Ble_Tx_Data(mTXDataBuffer, 4);
		if(j!=0)
		{
			ActionUtils.showlogW("Error::Do WJFunction.Ble_Tx_Data() fail!");
			mDeviceInformation.ErrorCode = j;
			return mDeviceInformation;
		}
		do{
			if(System.currentTimeMillis()-BeginTime>=moutTime) {
				mDeviceInformation.ErrorCode = 90008;
				return mDeviceInformation;	
			}	
		}while(WJVariables.gBleRecFlag!=true);
		WJVariables.gBleRecFlag=false;
		//读取蓝牙数据
		mDeviceInformation.ErrorCode = WJFunction.Ble_Service_Rx_resData();
		if(mDeviceInformation.ErrorCode!=0) return mDeviceInformation;
		if(WJVariables.gble_rec_valid_data.FrameType==(byte) 0x91&&WJVariables.gble_rec_valid_data.ErrorCode==0) {
			mDeviceInformation.ErrorCode = WJInit.Decode_PROG_GetDeviceInformation(2);
			if(mDeviceInformation.ErrorCode!=0) 
			{
				ActionUtils.showlogW("Error::Do WJInit.Decode_PROG_GetDeviceInformation(2) fail!");
				return mDeviceInformation;
			}
		}
		else
		{
			mDeviceInformation.ErrorCode = 90009;//90009：返回帧错误
			return mDeviceInformation;
		}
		//命令：C0
		mTXDataBuffer[0] = (byte) 0x81;
		mTXDataBuffer[1] = 0x01;
		mTXDataBuffer[2] = 0x00;
		mTXDataBuffer[3] = (byte) 0xC0;
		BeginTime = System.currentTimeMillis();
		j=WJFunction.Ble_Tx_Data(mTXDataBuffer, 4);
		if(j!=0)
		{
			ActionUtils.showlogW("Error::Do WJFunction.Ble_Tx_Data() fail!");
			mDeviceInformation.ErrorCode  = j;
			return mDeviceInformation;
		}
		do{
			if(System.currentTimeMillis()-BeginTime>=moutTime) {
				mDeviceInformation.ErrorCode = 90010;
				return mDeviceInformation;	
			}	
		}while(WJVariables.gBleRecFlag!=true);
		WJVariables.gBleRecFlag=false;
		//读取蓝牙数据
		mDeviceInformation.ErrorCode = WJFunction.Ble_Service_Rx_resData();
		if(mDeviceInformation.ErrorCode!=0) return mDeviceInformation;
		if(WJVariables.gble_rec_valid_data.FrameType==(byte) 0x91&&WJVariables.gble_rec_valid_data.ErrorCode==0) {
			mDeviceInformation.ErrorCode = WJInit.Decode_PROG_GetDeviceInformation(0);
			if(mDeviceInformation.ErrorCode!=0) 
			{
				ActionUtils.showlogW("Error::Do WJInit.Decode_PROG_GetDeviceInformation(0) fail!");
				return mDeviceInformation;
			}
		}
		else
		{
			mDeviceInformation.ErrorCode = 90011;//90011：返回帧错误
			return mDeviceInformation;
		}
		// The result fields are read from WJVariables.gDeviceInformation after all five decodes: 6
		// MAC bytes, 2 version bytes and 8 SN bytes as hex, while DevName is always empty.
		mDeviceInformation.DevName = "";
		mDeviceInformation.DevAddress = CommonFunct.byte_to_hexstring(WJVariables.gDeviceInformation.b_BleMAC, 6,0, 6,"");
		mDeviceInformation.VerId = CommonFunct.byte_to_hexstring(WJVariables.gDeviceInformation.b_Version,2,0,2,"");
		mDeviceInformation.Version = CommonFunct.byte_to_hexstring(WJVariables.gDeviceInformation.b_ObuStatus);
		mDeviceInformation.Battery = CommonFunct.byte_to_hexstring(WJVariables.gDeviceInformation.b_Battery);
		mDeviceInformation.Sn = CommonFunct.byte_to_hexstring(WJVariables.gDeviceInformation.b_SN,8,0,8,"");
		ActionUtils.showlogW("/*******************************Runing::Do getDeviceInformation() end!****************************/");
		return mDeviceInformation;
	}
	
	/**
	 * @brief：获取设备序列号
	 * @return	ServiceCode 0：成功，ServiceInfo 为SN（8字节十六进制）
	 * @return  ServiceCode 非0：错误代码
	 */
	public ServiceStatus getDeviceSN(){
		ActionUtils.showlogW("/**********************************Runing::Do getDeviceSN() begin!********************************/");
		byte[] mTXDataBuffer = new byte[1024]; 
		WJVariables.gBleRecFlag=false;
		ServiceStatus mServiceStatus = new ServiceStatus();
		mServiceStatus.ServiceCode = -1;
		int j;
		long moutTime;
		long BeginTime;
		if(WJFunction.getCheck()==false){
			mServiceStatus.ServiceCode = 11001;//11001:WJFunction.getCheck()失败
			mServiceStatus.ServiceInfo = "fail";
			ActionUtils.showlogW("Error::Do WJFunction.getCheck() return false!");
		    return mServiceStatus;
		}
		// This is the same C0 command as the last step of getDeviceInformation, but the reply is
		// decoded by Decode_PROG_GetDeviceSN and read from WJVariables.gDeviceSN.
		mTXDataBuffer[0] = (byte) 0x81;
		mTXDataBuffer[1] = 1;
		mTXDataBuffer[2] = 0;
		mTXDataBuffer[3] = (byte) 0xC0;
		moutTime = WJVariables.mTimeOut;
		BeginTime = System.currentTimeMillis();
		j = WJFunction.Ble_Tx_Data(mTXDataBuffer, 4);
		if(j!=0){
			mServiceStatus.ServiceCode = 11002;//11002：B12 发送失败
			mServiceStatus.ServiceInfo = "fail";
			ActionUtils.showlogW("Error::Do WJFunction.Ble_Tx_Data() fail!");
			return mServiceStatus;
		}
		do{
			if(System.currentTimeMillis()-BeginTime>=moutTime)  {
				mServiceStatus.ServiceCode = 11003;//11003：B12 等待应答超时
				mServiceStatus.ServiceInfo = "PROG_APDU_B12 error";
				mServiceStatus.ObuCode = 11003;  //11003：B12 等待应答超时
				mServiceStatus.ObuInfo = "PROG_APDU_B12 error";
				return mServiceStatus;
			}	
		}while(WJVariables.gBleRecFlag!=true);
		WJVariables.gBleRecFlag=false;
		//读取蓝牙数据
		j = WJFunction.Ble_Service_Rx_resData();
		if(j!=0 ){
			mServiceStatus.ServiceCode = 11004;//11004：B12 接收失败
			mServiceStatus.ServiceInfo ="PROG_APDU_B12 error";
			mServiceStatus.ObuCode = mServiceStatus.ServiceCode;
			mServiceStatus.ObuInfo = mServiceStatus.ServiceInfo;
			return mServiceStatus;
		}
		if(WJVariables.gble_rec_valid_data.FrameType==(byte) 0x91&&WJVariables.gble_rec_valid_data.ErrorCode==0) {
			// A decode failure returns 11006 and sets only ServiceCode and ServiceInfo, not
			// ObuCode.
			j=WJInit.Decode_PROG_GetDeviceSN();
			if(j!=0 ){
				mServiceStatus.ServiceCode = 11006;
				mServiceStatus.ServiceInfo =  "fail";
				ActionUtils.showlogW("Error::Do WJInit.Decode_PROG_TransMingwenCommand() fail!");
				return mServiceStatus;
			}
			// The 8 SN bytes are formatted as hex into ServiceInfo, and ServiceCode 0 marks
			// success.
			mServiceStatus.ServiceInfo = CommonFunct.byte_to_hexstring(WJVariables.gDeviceSN.b_SN,8,0, 8,"");
			mServiceStatus.ServiceCode = 0;
			ActionUtils.showlogW("/********************Runing::Do getDeviceSN() end!*********************/");
			return mServiceStatus;
	    }
		mServiceStatus.ServiceCode = 11005;//11005：B12 返回帧错误
		mServiceStatus.ServiceInfo = "PROG_APDU_B12_BLE_STATUS ERROR";
		mServiceStatus.ObuCode = mServiceStatus.ServiceCode;
		mServiceStatus.ObuInfo = mServiceStatus.ServiceInfo;
		return mServiceStatus;
	}
	/**
	 * @brief：读取卡交易记录
	 * @param strPin--密码
	 * @param maxNumber//最大读取条数，不超过50
	 * @param mConsumeList 读取到的记录
	 * @return	12001：WJFunction.getCheck()失败（仍继续执行）
	  * 		12002：参数maxNumber>50
	  * 		12003：发送B4指令失败
	  * 		12004：B4 等待应答超时
	  * 		12005：B4 接收失败
	  * 		12006：B4 返回错误
	  * 		12007：B4 解析错误
	 		12008：发送B5指令失败
	  * 		12009：B5 等待应答超时
	  * 		12010：B5 接收失败
	        12011：B5 返回错误
	        12012：B5 解析错误
	  * @return  非00时，为错误代码
	 */
	public ServiceStatus readCardTransactionRecord(final String strPin,final int maxNumber,List<WJStructs.CardTransactionRecord> mConsumeList){
		ActionUtils.showlogW("/******************************Runing::Do readCardTransactionRecord() begin!********************************/");
	   byte[] mTXDataBuffer = new byte[1024];
	   WJVariables.gBleRecFlag=false;
	   ServiceStatus mServiceStatus = new ServiceStatus();
		mServiceStatus.ServiceCode = -1;
		int j;
		long moutTime;
		long BeginTime;
			if(WJFunction.getCheck()==false){
				mServiceStatus.ServiceCode = 12001;    //WJFunction.getCheck()失败
				mServiceStatus.ServiceInfo = "fail";
				ActionUtils.showlogW("Error::Do WJFunction.getCheck() return false!");
			}
			//最大查询记录50个
			if(maxNumber>50)
			{
				// A maxNumber above 50 is refused before any frame is sent; the value later fills
				// one byte of the record request.
				mServiceStatus.ServiceCode = 12002;   //参数maxNumber>50
				mServiceStatus.ServiceInfo = "fail";
				ActionUtils.showlogW("Error::The parameter maxNumber > 50!");
			    return mServiceStatus;
			}
			//填写APDU
			byte[] PinDATA = MyParse.Parse(strPin);
			int nCount = PinDATA.length;
			// The first exchange is a single command carrying the PIN. [2] counts the
			// command-count byte, the command-length byte and the nCount+5 command bytes, so it is
			// nCount+7; with a 3-byte PIN, [2]=10, [5]=8 and index ends at 14.
			mTXDataBuffer[0] = (byte) 0x82;   //Tag
			mTXDataBuffer[1] = 0x10;     //AID
			mTXDataBuffer[2] = (byte) (nCount+7);   //命令包长度
			mTXDataBuffer[3] = 0x00;   
			mTXDataBuffer[4] = 1;  //命令个数
			mTXDataBuffer[5] = (byte) (nCount+5);
			mTXDataBuffer[6] = 0;
			mTXDataBuffer[7] = 0x20; //INS;
			mTXDataBuffer[8] = 0x00;
			mTXDataBuffer[9] = 0x00;
			mTXDataBuffer[10] = (byte) nCount;
			int index=11;
			for(int i=0;i<(int)nCount;i++)
			{
				mTXDataBuffer[index] = PinDATA[i];
				index++;
			}
			//发送指令
			moutTime = WJVariables.mTimeOut;
			BeginTime = System.currentTimeMillis();
			j = WJFunction.Ble_Tx_Data(mTXDataBuffer, index);
			if(j!=0){
				mServiceStatus.ServiceCode = 12003;   //发送B4指令失败
				mServiceStatus.ServiceInfo = "fail";
				ActionUtils.showlogW("Error::Do WJFunction.Ble_Tx_Data() fail!");
					return mServiceStatus;
			}
			do{
				if(System.currentTimeMillis()-BeginTime>=moutTime) {
					mServiceStatus.ServiceCode = 12004;   //B4 等待应答超时
					mServiceStatus.ServiceInfo =   "PROG_APDU_B4 ERROR";
					mServiceStatus.ObuCode = mServiceStatus.ServiceCode;
					mServiceStatus.ObuInfo = mServiceStatus.ServiceInfo;
					return mServiceStatus;	
				}	
			}while(WJVariables.gBleRecFlag!=true);
			WJVariables.gBleRecFlag=false;
			//读取蓝牙数据
			j = WJFunction.Ble_Service_Rx_resData();
			if(j!=0 ){
				mServiceStatus.ServiceCode = 12005;   //B4 接收失败
				mServiceStatus.ServiceInfo =  "PROG_APDU_B4 ERROR";
				mServiceStatus.ObuCode = mServiceStatus.ServiceCode;
				mServiceStatus.ObuInfo = mServiceStatus.ServiceInfo;
				return mServiceStatus;
			}
			if(WJVariables.gble_rec_valid_data.FrameType==(byte) 0x92&&WJVariables.gble_rec_valid_data.ErrorCode==0) {
				// The PIN reply must be type 0x92 with ErrorCode 0 and pass Decode_PROG_PIN before
				// any records are requested.
				j=WJInit.Decode_PROG_PIN();
				if(j!=0 ){
					mServiceStatus.ServiceCode = 12007;   //B4 解析错误
					mServiceStatus.ServiceInfo = "fail";
					ActionUtils.showlogW("Error::Do WJInit.Decode_PROG_PIN() error!");
					return mServiceStatus;
				}
				// The caller's list is emptied only after the PIN step succeeds, so every earlier
				// failure leaves its contents as they were.
				mConsumeList.clear();
				       // The second exchange is one 5-byte command 00 B2 maxNumber C4 00, with
				       // length fields 7 and 5 counted as in the PIN frame; 11 bytes are sent.
				       mTXDataBuffer[0] = (byte) 0x82;
				       mTXDataBuffer[1] = 0x10;   
				       mTXDataBuffer[2] = 0x07;
				       mTXDataBuffer[3] = 0x00;
				       mTXDataBuffer[4] = 0x01;   //命令个数
				       mTXDataBuffer[5] = 0x05;
				       mTXDataBuffer[6] = 0x00;  //指令执行是否优先
				       mTXDataBuffer[7] = (byte) 0xB2;   //指令代码
				       mTXDataBuffer[8] = (byte) maxNumber;   //最大查询条数
				       mTXDataBuffer[9] = (byte) 0xC4;
				       mTXDataBuffer[10] = 0x00;
				       // Cleared again before the second send, for the same reason as before the
				       // first.
				       WJVariables.gBleRecFlag=false;
				//发送指令
				moutTime = WJVariables.mTimeOut;
				BeginTime = System.currentTimeMillis();
				int nRet = WJFunction.Ble_Tx_Data(mTXDataBuffer,11);
				if(nRet!=0){
					mServiceStatus.ServiceCode = 12008;   //发送B5指令失败
					mServiceStatus.ServiceInfo =  "fail";
					ActionUtils.showlogW("Error::Do WJFunction.Ble_Tx_Data() fail!");
				    return mServiceStatus;
				}
				do{
					if(System.currentTimeMillis()-BeginTime>=moutTime) {
						mServiceStatus.ServiceCode = 12009;   //B5 等待应答超时
						mServiceStatus.ServiceInfo =  "PROG_APDU_B5 ERROR";
						mServiceStatus.ObuCode = mServiceStatus.ServiceCode;
						mServiceStatus.ObuInfo = mServiceStatus.ServiceInfo;
					    return mServiceStatus;	
					}	
				}while(WJVariables.gBleRecFlag!=true);
				WJVariables.gBleRecFlag=false;
				//读取蓝牙数据
				j = WJFunction.Ble_Service_Rx_resData();
				if(j!=0 ){
					mServiceStatus.ServiceCode = 12010;   //B5 接收失败
					mServiceStatus.ServiceInfo = "PROG_APDU_B5 ERROR";
					mServiceStatus.ObuCode = mServiceStatus.ServiceCode;
					mServiceStatus.ObuInfo = mServiceStatus.ServiceInfo;
					return mServiceStatus;
				}
				if(WJVariables.gble_rec_valid_data.FrameType==(byte) 0x92&&WJVariables.gble_rec_valid_data.ErrorCode==0) {
					// ReadCardTransactionRecord_list receives mConsumeList, and its return code is
					// kept in ObuCode; a non-zero value gives 12012, while a 0 leaves ObuCode at 0
					// on success.
					mServiceStatus.ObuCode = WJInit.ReadCardTransactionRecord_list(mConsumeList);
					if(mServiceStatus.ObuCode!=0){
						mServiceStatus.ServiceCode = 12012;   //B5 解析错误
						mServiceStatus.ServiceInfo =  "fail";
						ActionUtils.showlogW("Error::Do WJInit.Decode_PROG_ReadCardTransactionRecord() error!");
					    return mServiceStatus;
					}
					mServiceStatus.ServiceCode = 0;
					mServiceStatus.ServiceInfo =  "success";
					ActionUtils.showlogW("/********************************Runing::Do readCardTransactionRecord() end!*********************************/");
			        return mServiceStatus;
			     }
				else
				{
					    mServiceStatus.ServiceCode = 12011;   //B5 返回错误
						mServiceStatus.ServiceInfo = "PROG_APDU_B5_BLE_STATUS ERROR";
						mServiceStatus.ObuCode = mServiceStatus.ServiceCode;
						mServiceStatus.ObuInfo = mServiceStatus.ServiceInfo;
					    return mServiceStatus;
				}
		    }
			else
			{
				mServiceStatus.ServiceCode = 12006;   //B4 返回错误
				mServiceStatus.ServiceInfo = "PROG_APDU_B4_BLE_STATUS ERROR";
				mServiceStatus.ObuCode = mServiceStatus.ServiceCode;
				mServiceStatus.ObuInfo = mServiceStatus.ServiceInfo;
				return mServiceStatus;
			}
	}
	/**
	 * @brief：进入目录
	 * @param DFflag true进入3F00，否则进入1001
	 * @return	13001：WJFunction.getCheck()失败
		13002：发送B6指令失败
		13003：B6 等待应答超时
		13004：B6 接收失败
		13005：发送B6指令，接收数据错误
		13006  :B6指令 解析错误
	  * @return  非00时，为错误代码
	 */
	public int In_Icc_Dir(boolean DFflag){
	   ActionUtils.showlogW("/**************************内不函数*Runing::Do In_Icc_Dir() begin!*****************************/");
	   byte[] mTXDataBuffer = new byte[1024];
	   WJVariables.gBleRecFlag=false;
	   int j;
	   long moutTime;
	   long BeginTime;
	   if(WJFunction.getCheck()==false){
		      ActionUtils.showlogW("Error::Do WJFunction.getCheck() return false!");
		      return 13001;
	   }
	        // The frame is one 7-byte command 00 A4 00 00 02 followed by a 2-byte identifier;
	        // [2]=9 and [5]=7 are counted as in the other 0x82 frames, and 13 bytes are sent.
	        mTXDataBuffer[0] = (byte) 0x82;   //Tag
		    mTXDataBuffer[1] = 0x10;   //AID
		    mTXDataBuffer[2] = 0x09;
		    mTXDataBuffer[3] = 0x00;
		    mTXDataBuffer[4] = 0x01;   //命令个数
		    mTXDataBuffer[5] = 0x07;
		    mTXDataBuffer[6] = 0x00;  //指令执行是否优先
		    mTXDataBuffer[7] = (byte) 0xA4;   //指令代码
		    mTXDataBuffer[8] = 0x00;
		    mTXDataBuffer[9] = 0x00;
		    mTXDataBuffer[10] = (byte) 2;  //数据长度
		 if(DFflag==true)
		 {
			mTXDataBuffer[11] = 0x3F;   
		    mTXDataBuffer[12] = 0x00;   
		 }
		 else
		 {
			mTXDataBuffer[11] = 0x10;   
		    mTXDataBuffer[12] = 0x01;  
		 }
		    
		    	  //发送指令
				moutTime = WJVariables.mTimeOut;
				BeginTime = System.currentTimeMillis();
				// A send failure returns 13002 at once; the wait below uses WJVariables.mTimeOut
				// measured from before the send.
				int nRet = WJFunction.Ble_Tx_Data(mTXDataBuffer,13);
				if(nRet!=0){
					ActionUtils.showlogW("Error::Do In_Icc_Dir/WJFunction.Ble_Tx_Data() fail!");
					return 13002;  //发送B6指令失败
				}
		        do{
					if(System.currentTimeMillis()-BeginTime>=moutTime) {
				    	ActionUtils.showlogW("Error::Do In_Icc_Dir/WJFunction.Ble_Service_Rx_resData() timeout!");
				    	return 13003;	    //B6 等待应答超时
					}	
				}while(WJVariables.gBleRecFlag!=true);
				WJVariables.gBleRecFlag=false;
				//读取蓝牙数据
				j = WJFunction.Ble_Service_Rx_resData();
				if(j!=0 ){
					ActionUtils.showlogW("Error::Do In_Icc_Dir/WJFunction.Ble_Service_Rx_resData() error:::001!");
					return 13004;	      //B6 接收失败
				}
				// The reply must be type 0x92 with ErrorCode 0 and then pass
				// Decode_PROG_Enter_Dir; j is 0 when it is returned, so success is reported as 0.
				if(WJVariables.gble_rec_valid_data.FrameType==(byte) 0x92&&WJVariables.gble_rec_valid_data.ErrorCode==0) {
					j=WJInit.Decode_PROG_Enter_Dir();
					if(j!=0 ){
						ActionUtils.showlogW("Error::Do WJInit.Decode_PROG_Enter_Dir() error!");
						return 13006;  //Do WJInit.Decode_PROG_Enter_Dir() ERROR
					}
					ActionUtils.showlogW("/******************************内不函数Runing::Do In_Icc_Dir() end!*****************************/");
					return j;	
					}
					else
					 {
						ActionUtils.showlogW("Error::Do In_Icc_Dir/WJFunction.Ble_Service_Rx_resData() error:::002!");
						return 13005;  //发送B6指令，接收数据错误
					  }
	}
}
