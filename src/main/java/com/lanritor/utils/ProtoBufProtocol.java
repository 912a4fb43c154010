/*
 * Reassembles incoming BLE chunks into frames with an 8-byte header (magic, version, 16-bit total
 * length, command id, sequence). It answers auth 10001 and init 10003 requests with 20001 and
 * 20003 replies and passes 10002 data payloads to Protocol.ringWrite. Outgoing data is wrapped as
 * a 30001 push, given the header and written in chunks of at most 20 bytes to one GATT
 * characteristic. All state is static, and one header object is shared by both directions.
 * setHandle must supply a connected BluetoothGatt before sending, and 30001 chunks wait for
 * SendDataSuccess to confirm each write.
 */
package com.lanritor.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.lannovio.android_gvbledevicesdk.manage.bean.BpFixHead;
import com.lanritor.bluetooth.manage.Utils;
import com.lanritor.interfaces.IGattAttributes;
import com.lanritor.interfaces.IProtobuf;
import com.lannovio.android_gvbledevicesdk.protobuf.BleProbuf;
import com.lanritor.main.LogUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

public class ProtoBufProtocol implements IGattAttributes, IProtobuf {
	/**
	 * Null until setHandle supplies one, and while it is null every chunk write returns false.
	 */
	static BluetoothGatt       mBluetoothGatt;		// BLE连接服务实例

	/**
	 * Auth and init flags are cleared before their reply is sent and set afterwards whether or not
	 * the send succeeded, while the data flag is set on arrival.
	 */
	private static boolean     bRecvECIAuthReq = false;	
	private static boolean     bRecvECIInitReq = false;	
	private static boolean     bRecvECIDataReq = false;
	private static int  mLastFrameDataLen;
	/**
	 * Bytes of the incoming frame buffered so far; it is reset after a complete frame, an overflow
	 * or setHandle.
	 */
	private static int  mProtoBufDataLen;
	/**
	 * Caps both the reassembled incoming frame and the outgoing payload, and a payload over 1024
	 * bytes makes the copy in buildProtoFrame throw.
	 */
	private static int maxDataLen = 1024;
	//protobuf缓存
	private static byte[]      bProtoBufData = new byte[maxDataLen];

	//上一包protobuf缓存
	private static byte[]      bLastFrameData   = new byte[maxDataLen];

	/**
	 * Overwritten by every parsed incoming header and read by the send path, so a 20001 or 20003
	 * reply echoes the request's sequence, while buildDataFrame sets it to 0.
	 */
	private static BpFixHead  head = new BpFixHead();
	private static boolean     bLinkThreadExit = true;
	private static boolean     bSendDataSucc = false;
	public static boolean bJsapi = false;
	/**
	 * When set, a 2-byte 30001 chunk whose confirmation times out counts as sent, and the flag is
	 * cleared.
	 */
	public static boolean mDisConnNotResend = false;

	/**
	 * Call on each new connection: it clears the handshake flags and discards any partly received
	 * frame, but leaves head and bSendDataSucc untouched.
	 */
	public static void setHandle(BluetoothGatt mBlutGatt) {
		mBluetoothGatt = mBlutGatt;
		bRecvECIAuthReq = false;
		bRecvECIInitReq = false;
		bRecvECIDataReq = false;
		mProtoBufDataLen = 0;
	}

	public static boolean hasRecvAuthReq(){ return bRecvECIAuthReq; }
	public static boolean hasRecvInitReq() { return bRecvECIInitReq; }
	public static boolean hasRecvDataReq() { return bRecvECIDataReq; }
	public static boolean canSendData() { return (bRecvECIInitReq && bLinkThreadExit);}
	
	/**
	 * @brief recvProtoFrame 接收一个protobuf
	 */
	public static byte[] recvProtoFrame(byte[] dat) {
		// Returns the payload only once a whole frame is buffered, and every earlier chunk yields
		// null.
		byte[] bRet = null;

		try {
			// 首字节与int 0xFE比较，该条件永不成立
			if (bProtoBufData[0] == 0xFE && 
				bProtoBufData[1] == 0x01 && 
				bProtoBufData[2] == 0x00 && 
				bProtoBufData[3] == 0x1A && 
				bProtoBufData[4] == 0x27 && 
				bProtoBufData[5] == 0x11 ) {
				LogUtils.e("--------------------多发 送了一次数据----------------");
				bRet = null;
				return bRet;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("error:" + e.getMessage());
		}

		// An overflowing chunk is dropped together with the partial frame, and the next chunk
		// starts a new frame.
		if (dat.length > bProtoBufData.length - mProtoBufDataLen) {
			LogUtils.e("recvProtoFrame: frame exceeds buffer, len = " + (mProtoBufDataLen + dat.length));
			mProtoBufDataLen = 0;
			return bRet;
		}

		System.arraycopy(dat, 0, bProtoBufData, mProtoBufDataLen, dat.length);
		mProtoBufDataLen += dat.length;

		// The header is re-read from offsets 0-7 after every chunk. Masking with 0xFF00 and 0xFF
		// undoes sign extension, so bytes 0x00,0x1A give length 26 and 0x80,0x00 give 32768 rather
		// than a negative value.
		head.bMagicNumber = bProtoBufData[0];
		head.bVer         = bProtoBufData[1];
		head.nLength      = ((bProtoBufData[2]<< 8) & 0xFF00) | (bProtoBufData[3] & 0xFF);
		head.nCmdId       = ((bProtoBufData[4]<< 8) & 0xFF00) | (bProtoBufData[5] & 0xFF);
		head.nSeq         = ((bProtoBufData[6]<< 8) & 0xFF00) | (bProtoBufData[7] & 0xFF);

		// Waits for more chunks until the declared total length, header included, has arrived.
		if (head.nLength < 8 || mProtoBufDataLen < head.nLength)
			return bRet;

		bRet = new byte[head.nLength - 8];
		System.arraycopy(bProtoBufData, 8, bRet, 0, head.nLength - 8);
		
		LogUtils.i("recvProtoFrame:" + Tools.binToHex(bProtoBufData, 0, head.nLength));
		
		// Bytes buffered past nLength are discarded here, so each frame must end at a chunk
		// boundary.
		mProtoBufDataLen = 0;
		return bRet;
	}

	/**
	 * @brief buildDataFrame 发送数据的接口
	 * @param indata 发送数据
	 * @return true:成功  false:失败
	 */
	public static boolean buildDataFrame(byte[] indata){
		BleProbuf.RecvDataPush.Builder builder = BleProbuf.RecvDataPush.newBuilder();
		builder.setBasePush(BleProbuf.BasePush.newBuilder());
		builder.setData(ByteString.copyFrom(indata));
		builder.setType(BleProbuf.EmDeviceDataType.valueOf(0));

		byte[] eci_data = builder.build().toByteArray();
		// Command 30001 makes bleSendData wait for write confirmation and retry once.
		head.nCmdId = 30001;
		head.nSeq   = 0;
		return buildProtoFrame(eci_data);
	}

	/**
	 * @brief buildProtoFrame 按照protobuf协议处理数据
	 * @param indata 需要发送数据
	 * @return true:成功  false:失败
	 */
	public static boolean buildProtoFrame(byte[] indata){
		if (indata == null) {
			return false;
		}

		int indataLen = indata.length;
		int i,len=0,lastLen;
		
		mLastFrameDataLen = indataLen;
		System.arraycopy(indata, 0, bLastFrameData, 0, indataLen);

		// The length counts the 8 header bytes, so an 18-byte payload gives nLength 26, written as
		// 0x00,0x1A.
		head.nLength = indata.length+8;
		byte[] protobufData = new byte[head.nLength];

		// Magic number and version are whatever the last received header held.
		protobufData[0] = head.bMagicNumber;
		protobufData[1] = head.bVer;
		protobufData[2] = (byte) ((head.nLength>>8) &0xFF);
		protobufData[3] = (byte) (head.nLength & 0xFF);
		protobufData[4] = (byte) ((head.nCmdId>>8) &0xFF);
		protobufData[5] = (byte) (head.nCmdId & 0xFF);
		protobufData[6] = (byte) ((head.nSeq>>8) &0xFF);
		protobufData[7] = (byte) (head.nSeq & 0xFF);

		System.arraycopy(indata, 0, protobufData, 8, indata.length);

		i   = head.nLength/20;
		lastLen = head.nLength%20;

		int   dataLen = head.nLength;
		int   nPtrLen = 0;
		byte[] bPtrData = null;
		// 按每包最多20字节分包发送
		for (len=0; dataLen > 0; ) {
			if (dataLen >= 20) {
				nPtrLen = 20;
			} else {
				nPtrLen = dataLen;
			}
			bPtrData = new byte[nPtrLen];
			System.arraycopy(protobufData, len, bPtrData, 0, nPtrLen);
			len     += nPtrLen;
			dataLen -= nPtrLen;
			Tools.delayms(30);
			LogUtils.i("send hex:" + Utils.bytesToHexString(bPtrData));
			// The first failed chunk aborts the frame, and chunks already written are not
			// recalled.
			if (!bleSendData(bPtrData, head.nCmdId)) {
				return false;
			}

			if (dataLen <= 0) break;
		}

		return true;
	}

	/**
	 * @brief recvProtoProcess protobuf流程处理
	 */
	public static void recvProtoProcess(byte inData[]) {
		byte bData[] = recvProtoFrame(inData);
		if( bData == null) {
			return;
		}
		
		// Dispatches on the command id just parsed, and each reply then overwrites head.nCmdId.
		switch (head.nCmdId) {
		//验证流程
		case 10001:
		{
			bRecvECIAuthReq = false;
			BleProbuf.AuthResponse.Builder rb = BleProbuf.AuthResponse.newBuilder();
			BleProbuf.BaseResponse.Builder br = BleProbuf.BaseResponse.newBuilder();
			br.setErrCode(0);
			br.setErrMsg("OK");
			rb.setAesSessionKey(ByteString.copyFrom("".getBytes()));
			rb.setBaseResponse(br);
			byte[] eci_data = rb.build().toByteArray();
			head.nCmdId = 20001;
			buildProtoFrame(eci_data);
			bRecvECIAuthReq  = true;
			LogUtils.i("receive auth req");
		}
		break;
		//数据请求
		case 10002:
		{
			bRecvECIDataReq = true;
			try {
				BleProbuf.SendDataRequest recvData = BleProbuf.SendDataRequest.parseFrom(bData);
				// bJsapi is reset only after a successful parse, so a malformed request leaves its
				// previous value while bRecvECIDataReq is already true.
				bJsapi = false;
				if (recvData.hasType()) {
					int type = recvData.getType().getNumber();
					if (type == 10001) {
						bJsapi = true;
					}
				}
				byte[] ProtoData = recvData.getData().toByteArray();
				Protocol.ringWrite(ProtoData, 0, ProtoData.length);
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
		break;
		case 10003:
		{
			bRecvECIInitReq = false;
			BleProbuf.InitResponse.Builder rb = BleProbuf.InitResponse.newBuilder();
			BleProbuf.BaseResponse.Builder br = BleProbuf.BaseResponse.newBuilder();
			br.setErrCode(0);
			br.setErrMsg("");
			rb.setBaseResponse(br);
			rb.setUserIdHigh(0);
			rb.setUserIdLow(0);
			rb.setChalleangeAnswer(0);
			byte[] eci_data = rb.build().toByteArray();
			head.nCmdId = 20003;
			boolean bSend = buildProtoFrame(eci_data);
			bRecvECIInitReq = true;
			LogUtils.i("resp_init : " + bSend);
			LogUtils.i("receive init req");
		}
		break;
		default:
		break;
		}
	}
	

	/**
	 * Sets the flag that bleSendData polls, so a 30001 chunk succeeds on its first attempt only if
	 * this is called within the wait.
	 */
	public static void SendDataSuccess() {
		bSendDataSucc = true;
	}
	private static synchronized boolean bleSendData(byte[] data, int functionid){
		if (data == null) {
			return false;
		}

		if (mBluetoothGatt == null) {
			LogUtils.i("Ble Disconnected");
			return false;
		}
		
		if (functionid == 20003) {
			LogUtils.e("--------ECI_resp_init---------");
		}
		// Cleared before writing so that a confirmation left over from an earlier chunk is not
		// taken for this one.
		bSendDataSucc = false;

		BluetoothGattService s = mBluetoothGatt
				.getService(UUID_SERVICE);
		BluetoothGattCharacteristic characteristic = s.getCharacteristic(UUID_WRITE_CHARACTERISTICS);
		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);	// 应答方式
		characteristic.setValue(data);
		LogUtils.i("send frame:" + Tools.binToHex(data, 0, data.length));
		LogUtils.i("now = " + System.currentTimeMillis());
		
		for (int i = 0; i < 2; i++) {
			boolean ret = mBluetoothGatt.writeCharacteristic(characteristic);
			LogUtils.i("writeCharacteristic rigth:" + ret);
			if (functionid == 30001) {
				// 等待发送成功回调，超时后重发一次
				int count = 0;
				// The poll runs at most 16 times at 10 ms, about 160 ms, before the attempt counts
				// as unconfirmed.
				do {
					Tools.delayms(10);
					count++;
				} while(!bSendDataSucc && count <= 15);
				if (bSendDataSucc) {
					LogUtils.i("wait " + ((count+1)* 10)  + "ms");
					return true;
				} else if (mDisConnNotResend && data.length == 2) {
					LogUtils.e("--------disconn not resend");
					mDisConnNotResend = false;
					return true;
				}
				count++;
				LogUtils.i("wait time out" + (count* 10)  + "ms");
				LogUtils.i("resend data");
				continue;
			}
			// Non-30001 chunks get no confirmation: a fixed 80 ms pause follows, and the write
			// result is only logged.
			Tools.delayms(80);
			break;
		}

		// Reached after a non-30001 write, which returns true, or after two unconfirmed 30001
		// attempts, which return false.
		return functionid != 30001;
	}

}
