/*
 * Implements the device side of a framed protobuf exchange over a BLE GATT link. recvProtoFrame
 * reassembles incoming chunks into one frame with an 8-byte big-endian header: magic 0xfe,
 * version, total length, command id and sequence. recvProtoProcess answers auth (10001) and init
 * (10003) requests with framed protobuf responses and pulls business data out of 10002 requests.
 * Outgoing data is wrapped by buildDataFrame and buildProtoFrame, then cut into 20-byte hex
 * strings by buildBleSendFrame. All state is static and shared, including the single head object
 * that both the build and receive paths overwrite, so a built frame must be split before another
 * frame is built or received.
 */
package com.lannovio.android_gvbledevicesdk.manage.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.lannovio.android_gvbledevicesdk.manage.bean.BpFixHead;
import com.lannovio.android_gvbledevicesdk.manage.utils.NomalUtils;
import com.lannovio.android_gvbledevicesdk.protobuf.BleProbuf;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Date;
import java.util.UUID;

public class ProtoBufProtocol {
    private static final String TAG = "ProtoBufProtocol";

    /**
     * recvProtoProcess sets this on every parsed 10002 request: true only when the request carries
     * a type whose number is 10001, otherwise false. It stays unchanged if parsing throws.
     */
    public static boolean bJsapi = false;
    /**
	 * 最大数据长度
	 */
	private static int maxDataLen = 200;

	/**
	 * protobuf数据保存在该变量中
	 */
	private static byte[] bProtoBufData = new byte[512];
	/**
	 * Copy of the payload most recently given to buildProtoFrame; its length is kept in
	 * mLastFrameDataLen.
	 */
	private static byte[] bLastFrameData = new byte[512];
	/**
	 * bProtoBufData 中数据长度保存在该变量中
	 */
	private static int mProtoBufDataLen = 0; ;
	private static int mLastFrameDataLen = 0;

	/**
	 * Connection used by bleSendData; while it is null, every send returns false.
	 */
	static BluetoothGatt mBluetoothGatt = null;
    /**
     * Shared header: buildDataFrame and recvProtoProcess set its command id, buildProtoFrame
     * writes nLength, recvProtoFrame overwrites every field from received bytes, and
     * buildBleSendFrame reads nLength to split the frame.
     */
    public static BpFixHead head = new BpFixHead();
    /**
     * 最后一次发送时间保存在该变量中
     */
    private static long mLastSendTime = 0l;


    /**
     * Binds a new connection and restarts the handshake: the three request flags are cleared and
     * any partly reassembled frame is discarded, so stale bytes cannot prefix the next frame.
     * mInitReqTime and bJsapi keep their values.
     */
    public static void setHandle(BluetoothGatt gatt){
        mBluetoothGatt = gatt;
        bRecvECIAuthReq = false;
        bRecvECIInitReq = false;
        bRecvECIDataReq = false;
        mProtoBufDataLen = 0;
    }

    /**
     * 是否已经接收到认证请求
     */
    private static boolean bRecvECIAuthReq = false;
    /**
     * 是否已经接收到初始请求
     */
    private static boolean bRecvECIInitReq = false;
    /**
     * 是否已经接收到数据请求
     */
    private static boolean bRecvECIDataReq = false;
    /**
     * 最后一次接收到初始请求时间保存在该变量中
     */
    private static long mInitReqTime = 0l;

    /**
     * 是否已经接收到认证请求
     */
    public static boolean hasRecvAuthReq() {
        return bRecvECIAuthReq;
    }

    /**
     * 是否已经接收到初始请求
     */
    public static boolean hasRecvInitReq() {
        return bRecvECIInitReq;
    }

    /**
     * 是否已经接收到数据请求
     */
    public static boolean hasRecvDataReq() {
        return bRecvECIDataReq;
    }

    /**
     * 清除已接收到数据请求标志
     */
    public static void setRecvDataReqFlag() {
        // Clears the data-request flag, so that hasRecvDataReq reports only requests that arrive
        // after this call.
        bRecvECIDataReq = false;
    }

    /**
     * 是否允许发送数据
     */
    public static boolean canSendData() {
        // Sending is allowed only after an init request has been answered and more than 1000 ms
        // have passed since. For example, with init at t=5000 ms, a check at 5800 gives false and
        // one at 6001 gives true.
        if(bRecvECIInitReq){
            long nowtime = System.currentTimeMillis();
            if(nowtime - mInitReqTime > 1000){
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 构建数据帧
     */
    public static String buildDataFrame(String src){
        // Decodes the hex input, frames it as a data push, and re-encodes the whole frame as hex.
        byte[] sendData = NomalUtils.hexStringToBytes(src);
        sendData = buildDataFrame(sendData);
        return NomalUtils.bytesToHexString(sendData,sendData.length);
    }

    /**
     * 构建数据帧
     */
    public static byte[] buildDataFrame(byte[] src){

        //构建数据帧部分
        BleProbuf.RecvDataPush.Builder dataPush;
        // The payload is a RecvDataPush with an empty BasePush, the raw bytes as its data and
        // device data type 0.
        dataPush = BleProbuf.RecvDataPush.newBuilder();
        // setBasePush
        dataPush.setBasePush( BleProbuf.BasePush.newBuilder());
        // setData
        dataPush.setData(ByteString.copyFrom(src));
        // setDeviceDataType
        dataPush.setType(BleProbuf.EmDeviceDataType.valueOf(0));
        byte[] allData = null;
        allData = dataPush.build().toByteArray();
        // 构建协议头部分
        head.nCmdId = 30001;
        head.nSeq = 0;
        head.bMagicNumber = (byte)0xfe;
        head.bVer = 1;

        return  buildProtoFrame(allData);
    }

    /**
     * 构建protobuf帧
     */
    public static String buildProtoFrame(String src){
        byte[] sendData = NomalUtils.hexStringToBytes(src);
        sendData = buildProtoFrame(sendData);
        return NomalUtils.bytesToHexString(sendData,sendData.length);
    }

    /**
     * 构建protobuf帧
     */
    public static byte[] buildProtoFrame(byte[] src){
        byte[] retVal = null;
        if(src == null){
            return null;
        }

        // Keeps a copy of the unframed payload in bLastFrameData before the header is added.
        mLastFrameDataLen = src.length;
        System.arraycopy(src,0,bLastFrameData,0,mLastFrameDataLen);

        // nLength counts the 8 header bytes plus the payload. For example, a 30-byte payload gives
        // 38 (0x0026), written as bytes 00 26 at offsets 2 and 3.
        head.nLength = src.length + 8;

        retVal = new byte[head.nLength];

        retVal[0] = head.bMagicNumber;
        retVal[1] = head.bVer;
        // Length, command id and sequence are each written big-endian in two bytes, so only the
        // low 16 bits of each value reach the frame.
        retVal[2] = (byte)((head.nLength>>8)&0xff);
        retVal[3] = (byte)(head.nLength&0xff);
        retVal[4] = (byte)((head.nCmdId>>8)&0xff);
        retVal[5] = (byte)(head.nCmdId&0xff);
        retVal[6] = (byte)((head.nSeq>>8)&0xff);
        retVal[7] = (byte)(head.nSeq&0xff);

        System.arraycopy(src,0,retVal,8,src.length);
        String temp = NomalUtils.binToHex(retVal,0,retVal.length);
        return retVal;
    }

    /**
     * 构建蓝牙发送帧
     * @param src
     * @return 每20字节一段的十六进制字符串
     */
    public static String[] buildBleSendFrame(byte[] src){

        // Splits by head.nLength, not src.length, so src must be the frame just returned by
        // buildProtoFrame. For example, nLength 45 gives nCount 2 and remainder 5, which yields
        // three hex strings of 20, 20 and 5 bytes.
        int nCount = head.nLength/20;
        int nRemainder = head.nLength%20;
        int i;
        byte[] subBuf;
        int nSrcPos = 0;
        int nRemainderLen = head.nLength;
        mLastSendTime = (new Date()).getTime();
        // Rounds up: one extra slot is added only when a partial last chunk remains.
        String[] retStr = new String[(nRemainder!=0)?(nCount+1):nCount];
        for(i=0;nRemainderLen>0;i++){
            if(nRemainderLen>=20){
                subBuf = new byte[20];
                nRemainderLen -= 20;
            }else{
                subBuf = new byte[nRemainderLen];
                nRemainderLen -= nRemainderLen;
            }
            System.arraycopy(src,nSrcPos,subBuf,0,subBuf.length);
            nSrcPos += subBuf.length;
            retStr[i] = NomalUtils.bytesToHexString(subBuf,subBuf.length);
        }


        return retStr;
    }

    /**
     * 接收protobuf数据帧完整性判断处理
     * @param src
     * @return 返回完整的protobuf数据帧 src中必须要有一帧protobuf的数据帧，否则
     *         返回null
     */
    public static byte[] recvProtoFrame(byte[] src){
        byte[] retVal = null;

        // Before authentication, a chunk that does not start with 0xfe is dropped unless a frame
        // is already partly buffered, in which case it may be a continuation. After
        // authentication, any chunk is accepted.
        if(!bRecvECIAuthReq && (src[0] != (byte)0xfe)){
            if(mProtoBufDataLen == 0) {
                NomalUtils.writeLog("recvProtoFrame: param is null");
                Log.e(TAG, "bRecvECIAuthReq = " + bRecvECIAuthReq);
                Log.e(TAG, "recvData[0] = " + src[0]);
                Log.e(TAG, "mProtoBufDataLen = " + mProtoBufDataLen);
                return null;
            }
        }

        int nTotalLen = mProtoBufDataLen+src.length;

        // The buffer holds at most 511 bytes after appending; reaching 512 discards both the
        // buffered bytes and this chunk.
        if(nTotalLen >= 512){
            NomalUtils.writeLog("overflow:("+mProtoBufDataLen+","+src.length+")");

            mProtoBufDataLen = 0;
            NomalUtils.writeLog("recvProtoFrame: len > 512");
            Log.e(TAG, "mProtoBufDataLen = " + mProtoBufDataLen);
            Log.e(TAG, "recvData.length = " + src.length);
            return null;
        }

        // A chunk starting with 0xfe begins a fresh frame when the buffered bytes already reach
        // head.nLength, so it is not appended after an already complete frame.
        if((src[0] == (byte)0xfe) && (mProtoBufDataLen >= head.nLength)){
            mProtoBufDataLen = 0;
        }

        System.arraycopy(src,0,bProtoBufData,mProtoBufDataLen,src.length);
        mProtoBufDataLen += src.length;

        // The header is decoded from the first eight buffered bytes on every chunk. Masking each
        // byte keeps negative bytes from sign-extending; for example, bytes 00 1A at offsets 2 and
        // 3 give nLength 26, which means 18 payload bytes.
        head.bMagicNumber = bProtoBufData[0];
        head.bVer = bProtoBufData[1];
        head.nLength = ((bProtoBufData[2]<<8)&0xff00)|(bProtoBufData[3]& 0xff);
        head.nCmdId = ((bProtoBufData[4]<<8)&0xff00)|(bProtoBufData[5]& 0xff);
        head.nSeq = ((bProtoBufData[6]<<8)&0xff00)|(bProtoBufData[7]& 0xff);

        // The frame is complete once the buffered bytes reach the declared length. Any bytes past
        // nLength in the same chunk are dropped when the length is reset.
        if(mProtoBufDataLen >= head.nLength){
            // A declared length under 8 cannot even hold the header, so the buffer is reset.
            if(head.nLength < 8){
                NomalUtils.writeLog("recvProtoFrame: head.nLength < 8");
                Log.e(TAG, "head.nLength = " + head.nLength);
                mProtoBufDataLen = 0;
                return null;
            }
            retVal = new byte[head.nLength-8];
            System.arraycopy(bProtoBufData,8,retVal,0,head.nLength-8);
            String showStr = NomalUtils.binToHex(bProtoBufData, 0, head.nLength);
            NomalUtils.writeLog("recvProtoFrame:" + showStr);
            String recvStr = NomalUtils.bytesToHexString(retVal,retVal.length);

            // clear the mProtoBufDataLen
            mProtoBufDataLen = 0;
        }else{
            // Incomplete frame: its bytes stay buffered and the next chunk is appended after them.
            NomalUtils.writeLog("mProtoBufDataLen >= head.nLengthE");
            Log.e(TAG, "mProtoBufDataLen = " + mProtoBufDataLen);
            Log.e(TAG, "head.nLengthE = " + head.nLength);
            return null;
        }

        // The magic byte is checked only after a complete frame is extracted. A bad magic byte has
        // already cleared the buffer, and the method returns null.
        if(head.bMagicNumber != (byte)0xfe){
            NomalUtils.writeLog("head.bMagicNumber != (byte) 0xFE");
            Log.e(TAG, "head.bMagicNumber = " + head.bMagicNumber);
            return null;
        }
        return retVal;
    }

    /**
     * 接收protobuf处理函数
     * @param src
     * @param intStatu intStatu[0] 返回完整的protobuf数据帧的类型，0x03-初始请求 0x02-有数据 0x01-请求认证 0x00-错误数据帧
     * @return 需回复的协议帧或接收到的业务数据
     */
    public static byte[] recvProtoProcess(byte[] src,int[] intStatu){
        // Returns either a ready-to-send framed response (auth, init) or raw business data (data
        // request), and intStatu[0] tells which. It returns null with status 0 when no frame is
        // complete yet. An unknown command, or a 10002 that fails to parse, returns null and
        // leaves intStatu untouched.
        byte[] retVal = null;
        byte[] dataFrame = null;
        byte[] mFrame = recvProtoFrame(src);

        byte[] frame = mFrame;
        if(frame == null){
            intStatu[0] = 0;
            return null;
        }
        Log.e(TAG, "recvProtoProcess: nCmdId = " + head.nCmdId);
        switch (head.nCmdId){
            case 10001: {
                // The flag is cleared first and set again only after the response is built. The
                // parsed request is discarded, and a parse failure is only printed, so a reply is
                // sent anyway.
                bRecvECIAuthReq = false;
                try {
                    BleProbuf.AuthRequest.parseFrom(frame);
                } catch (InvalidProtocolBufferException err) {
                    err.printStackTrace();
                }

                BleProbuf.AuthResponse.Builder authResp = BleProbuf.AuthResponse.newBuilder();
                BleProbuf.BaseResponse.Builder baseResp = BleProbuf.BaseResponse.newBuilder();
                baseResp.setErrCode(0);
                baseResp.setErrMsg("OK");
                authResp.setAesSessionKey(ByteString.copyFrom("".getBytes()));
                authResp.setBaseResponse(baseResp);
                byte buf[] = authResp.build().toByteArray();
                // Response command 20001 must be placed in head before buildProtoFrame writes the
                // header; the sequence is the one the request carried.
                head.nCmdId = 20001;
                retVal = buf;
                intStatu[0] = 1;
                NomalUtils.writeLog("receive auth req");
                bRecvECIAuthReq = true;

                Log.e("LY-BleProbuf", "10001-buf:" + NomalUtils.binToHex(buf, 0, buf.length));
                buf = buildProtoFrame(buf);

                return buf;
            }
            case 10003: {
                bRecvECIInitReq = false;
                try {
                    BleProbuf.InitRequest.parseFrom(frame);
                } catch (InvalidProtocolBufferException err) {
                    err.printStackTrace();
                }

                BleProbuf.InitResponse.Builder initResp = BleProbuf.InitResponse.newBuilder();
                BleProbuf.BaseResponse.Builder baseResp = BleProbuf.BaseResponse.newBuilder();
                baseResp.setErrCode(0);
                baseResp.setErrMsg("OK");
                initResp.setBaseResponse(baseResp);
                initResp.setUserIdHigh(0);
                initResp.setUserIdLow(0);
                initResp.setChalleangeAnswer(0);
                byte buf[] = initResp.build().toByteArray();
                // The response command is 20003. The time recorded below is the start of the
                // one-second wait that canSendData checks.
                head.nCmdId = 20003;
                retVal = buf;
                intStatu[0] = 3;
                NomalUtils.writeLog("receive init req");
                bRecvECIInitReq = true;
                mInitReqTime = System.currentTimeMillis();
                Log.e("LY-BleProbuf", "10003-buf:" + NomalUtils.binToHex(buf, 0, buf.length));
                buf = buildProtoFrame(buf);

                return buf;
            }
            case 10002: {
                // The flag is set before parsing, so it stays true even if the request fails to
                // parse.
                bRecvECIDataReq = true;
                try {		// 只取出业务数据

                    BleProbuf.SendDataRequest sendDataReq = BleProbuf.SendDataRequest.parseFrom(frame);
                    //判断是否有设定类型
                    if(sendDataReq.hasType()){
                        if(sendDataReq.getType().getNumber() == 10001){
                            bJsapi = true;
                        }else{
                            bJsapi = false;
                        }
                    }else{
                        bJsapi = false;
                    }
                    // getData yields an empty ByteString when no data is present, so any request
                    // that parses returns status 2.
                    dataFrame = sendDataReq.getData().toByteArray();

                    if(dataFrame != null){
                        intStatu[0] = 2;
                        retVal = dataFrame;
                    }

                } catch (InvalidProtocolBufferException err) {
                    err.printStackTrace();
                }

                break;
            }
            default:{}
        }

        return retVal;
    }

    /**
     * Links bleSendData and SendDataSuccess: every write clears this flag, and the next 30001 send
     * waits for SendDataSuccess to set it again.
     */
    private static boolean bSendDataSucc = true;
    /**
     * 调用此接口说明数据是成功
     */
    public static void SendDataSuccess(){
        bSendDataSucc = true;
    }

    /**
     * 设备发送数据
     * @param src
     * @param cmdid
     * @return 是否已写入
     */
    private static boolean bleSendData(byte[] src,int cmdid){
        // For command 30001, it first polls in 5 ms steps, 32 times at most (about 160 ms), for
        // the previous write's confirmation, and sends anyway once the wait runs out. Other
        // commands skip the wait and pause 30 ms after writing instead.
        if(src == null){
            return false;
        }
        if(mBluetoothGatt == null){
            NomalUtils.writeLog("Ble Disconnected");
            return false;
        }

        if(cmdid == 30001){
            int i=0;
            while (!bSendDataSucc) {
                NomalUtils.delay(5);
                if(i++>30){
                    break;
                }
            }
        }

        // The flag is cleared before the service lookup, so an early return below still makes the
        // next 30001 send wait the full time.
        bSendDataSucc = false;
        BluetoothGattCharacteristic bowCharacteristic = null;
        String rxServiceUUID = "0000FEE7-0000-1000-8000-00805F9B34FB";
        String rxCharUUID = "0000FEC7-0000-1000-8000-00805F9B34FB";
        UUID serviceUUID = UUID.fromString(rxServiceUUID);
        UUID charaUUID = UUID.fromString(rxCharUUID);
        // Service and characteristic are looked up by their fixed UUIDs on every call; if either
        // is missing, nothing is written and false is returned.
        BluetoothGattService bowService = mBluetoothGatt.getService(serviceUUID);
        if (bowService == null) {
            return false;
        }
        bowCharacteristic = bowService.getCharacteristic(charaUUID);
        if (bowCharacteristic == null) {
            return false;
        }
        Log.e(TAG, NomalUtils.binToHex(src,0,src.length));
        bowCharacteristic.setValue(src);
        NomalUtils.writeLog("send:"+NomalUtils.binToHex(src,0,src.length));
        if (mBluetoothGatt==null){
            return  false;
        }
        // The result of writeCharacteristic is not checked, so true means only that a write was
        // issued.
        mBluetoothGatt.writeCharacteristic(bowCharacteristic);

        if(cmdid != 30001){
            // 发送特定的命令后做30毫秒以上的延时
            NomalUtils.delay(30);
        }
        return true;
    }


}
