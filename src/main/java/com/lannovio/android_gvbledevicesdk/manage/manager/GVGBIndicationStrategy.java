/*
 * Carries framed request and response exchanges with a BLE device over one GATT characteristic.
 * Outgoing hex frames are split into 20-byte writes by sendBytes and bleSendData, which can block
 * until SendDataSuccess reports the device's acknowledgement. Incoming notifications reach
 * writeRing, which either answers them directly or pushes their payload into a static ring buffer.
 * sendFrame, readNextCommand, recvFrame and recvBleFrame poll that buffer, find frames starting
 * with 0x50 and join multi-frame replies. setHandle and getInstance(service) must run before
 * sending, since sending reads the static GATT handle and service they set.
 */
package com.lannovio.android_gvbledevicesdk.manage.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.lannovio.android_gvbledevicesdk.manage.bean.ResultInfo;
import com.lannovio.android_gvbledevicesdk.manage.errorcode.BleErrorCode;
import com.lannovio.android_gvbledevicesdk.manage.errorcode.NomalErrorCode;
import com.lannovio.android_gvbledevicesdk.manage.service.BluetoothService;
import com.lannovio.android_gvbledevicesdk.manage.utils.BluetoothUtils;
import com.lannovio.android_gvbledevicesdk.manage.utils.NomalUtils;
import com.lannovio.android_gvbledevicesdk.manage.utils.XTimer;
import com.solnorix.etc.utils.BleCommandClient;

import java.util.UUID;

public class GVGBIndicationStrategy {
    private static final String TAG = "Indication";
    private static GVGBIndicationStrategy mInstance = null;
    /**
     * Shared by every instance. writeRing fills it and the readers drain it; sendFrame(String[],
     * ...) clears it before each exchange.
     */
    private static RingBuf ring = new RingBuf();
    /**
     * Upper bound on the bytes recvBleFrame will join from several frames; a longer reply returns
     * -3.
     */
    private static int maxDataLen = 1200;
    /**
     * Size of recvBleFrame's per-frame buffer, so a body length byte above 95 is rejected.
     */
    private static int maxFrameLen = 100;
    //封包序列号
    private static int mPackageSn = 0;
    /**
     * Set to 0xFF when recvBleFrame starts and to the second byte of the joined data once a reply
     * is complete.
     */
    public static byte mAckStatus = 0;
    private static BluetoothService mService = null;
    private static BluetoothGattCharacteristic txChar = null;
    /**
     * Cleared before each characteristic write and set again by SendDataSuccess; bleSendData waits
     * on it only for command id 30001.
     */
    private static boolean sendDataSuccess = true;

    private static BluetoothGatt mBluetoothGatt = null;

    /**
     * Busy flag that lets sendFrame(String, ...) run one exchange at a time; other callers wait up
     * to about 600 ms.
     */
    private static boolean bDoCommand = false;

    private static final long SEND_TIMEOUT = 5000;//发送数据超时时间 ms
    private static final long RECV_TIMEOUT = 5000;//接收数据超时时间 ms
    /**
     * Start times for the send and receive deadlines, compared against the 5000 ms limits by
     * sendTimeout() and recvTimeout().
     */
    private long sendTimer = 0;
    private long recvTimer = 0;
    /**
     * sendFrame also uses sendTimeout as a loop-exit flag, setting it once every frame has gone
     * out and clearing it afterwards.
     */
    private boolean sendTimeout =false;
    private boolean recvTimeout =false;

    /**
     * Must be given the connected GATT before sending; bleSendData returns false while it is null.
     */
    public static void setHandle(BluetoothGatt btGatt)
    {
        mBluetoothGatt = btGatt;
    }

    /**
     * Clears the shared ring; getInstance creates the object once, so through it this runs at most
     * once.
     */
    public GVGBIndicationStrategy(){
        ring.initRing();
    }

    /**
     * Entry point for incoming device data. recvProtoProcess strips the protocol layer and reports
     * a message kind in type[0]: 2 carries payload for the ring buffer, 1 and 3 need an immediate
     * reply, and 3 also broadcasts a connected status. Other kinds and a null result are dropped.
     */
    public void writeRing(byte[] recv_data)
    {
        Log.e(TAG, "收到数据：" + NomalUtils.bytesToHexString(recv_data, recv_data.length));
        NomalUtils.writeLog("RECV: " + NomalUtils.bytesToHexString(recv_data, recv_data.length));

        int[] type = new int[1];
        byte[] outData = ProtoBufProtocol.recvProtoProcess(recv_data, type);
        Log.e(TAG,"type:"+type[0]);

        if(outData == null){
            return;
        }

        switch (type[0]){
            case 2:
                // 数据写入接收缓冲区
                byte []data = outData;
                String hexString = NomalUtils.bytesToHexString(data,data.length);
                // The readers in sendFrame and recvBleFrame consume these bytes; the same payload
                // also goes to BleCommandClient.
                ring.ringWrite(outData, 0, outData.length);
                BleCommandClient.receive(outData);
                break;
            case 1:
                // 直接回复
                sendBytes(outData);
                break;
            case 3:
                // 回复并通知连接成功
                sendBytes(outData);
                mService.broadcastBleStatus("com.lannovio.newblesdk.service.ACTION_GATT_CONNECTED", "连接成功");
                break;
        }
    }


    /**
     * The service of the latest call is kept, so a service created again replaces the old one.
     */
    public static GVGBIndicationStrategy getInstance(BluetoothService service) {
        mService = service;
        if (mInstance == null) {
            mInstance = new GVGBIndicationStrategy();
        }
        return mInstance;
    }

    /**
     * Returns null until getInstance(service) has run once.
     */
    public static GVGBIndicationStrategy getInstance() {
        return mInstance;
    }

    /**
     * Wraps a hex command string into protocol frames and runs one exchange. Returns -10 if
     * another exchange still holds the busy flag after 100 ms polls, -201 for null input,
     * otherwise the result of sendFrame(String[], ...). The flag is cleared when the exchange
     * returns.
     */
    public int sendFrame(String sendData,String[] response)
    {
        int nRet = 0;

        int nBusyCounter = 0;
        while (bDoCommand)
        {
            // Six 100 ms waits are allowed: the check fails once the counter reaches 6.
            if (nBusyCounter> 5)
            {
                NomalUtils.writeLog("doCommand:busy, wait 500ms");
                return -10;
            }
            NomalUtils.delay(100);
            nBusyCounter++;
        }
        bDoCommand = true;
        if (sendData != null)
        {
            // 添加协议头，打包封装数据包
            String[] sendFrames = BleDataManager.buildIndicationFrames(sendData);
            nRet = sendFrame(sendFrames, response);
        }
        else {
            bDoCommand = false;
            nRet = -201;
        }

        bDoCommand = false;
        return nRet;
    }


    /**
     * Sends each hex frame, then polls the ring for the reply. Results: the connection status when
     * no TX characteristic exists, 6 if a write fails, -101 if sending passes 5 s, -204 for a bad
     * frame count or a parse exception, -102 if no complete reply arrives within 5 s, and 0 once
     * parseNotificationFrame returns 0 with the response filled in.
     */
    public int sendFrame(String[] sendData,String[] response) {
        int nRet = 0;

        int[] connectStatus = new int[1];
        txChar = mService.getTxCharacteristic(connectStatus);
        if (txChar == null)
        {
            nRet = connectStatus[0];
            return nRet;
        }

        //初始化缓冲区
        ring.initRing();

        new ResultInfo();
        int nIndex = 0;

        // 计算发送数据超时时间
        sendTimer = System.currentTimeMillis();
        // 循环发送数据
        do{
            Log.e(TAG,"发送数据: "+sendData[nIndex]);
            boolean flag = sendBytes(NomalUtils.hexStringToBytes(sendData[nIndex]));
            NomalUtils.writeLog("SEND: " + sendData[nIndex]);
            if (!flag){
                return 6;
            } else {
                // 成功继续下一笔发送
                nIndex++;
                // 计算是否超时
                if(sendTimeout()){
                    // The deadline is checked only after each successful frame, so a frame write
                    // that outlasts 5 s still completes before this is returned.
                    return -101;
                }
                // 发送完成
                if(nIndex == sendData.length){
                    // Leaves the loop by setting the timeout flag; it is reset just below so the
                    // next call starts with it false.
                    sendTimeout =true;
                }
            }
        }while(!sendTimeout);

        sendTimeout = false;

        // 接受数据
        String[] receData = null;
        int nFrameCount=0;
        recvTimer = System.currentTimeMillis();

        Log.e(TAG,"发送完成，开始接收数据");
        Log.e(TAG,"sendDataSuccess" + sendDataSuccess);

        do {
            if (ring.ringSize() > 0) {
                byte[] curCmd = readNextCommand();
                if (curCmd == null) {
                    continue;
                }
                Log.e(TAG, "读取到：" + NomalUtils.bytesToHexString(curCmd, curCmd.length));
                NomalUtils.writeLog("READ: " + NomalUtils.bytesToHexString(curCmd, curCmd.length));
                // The shift binds tighter than the OR, and a value of at most 0x7f shifted right
                // by 8 is zero, so this equals curCmd[2] as a signed byte; for example 0x03 gives
                // 3 frames.
                int nRecvFrameCount = (curCmd[1] & 0x7f) >> 8 | curCmd[2];
                // A second byte of exactly 0x80 marks the first frame of a reply; it sizes the
                // array and restarts the collection.
                if (curCmd[1]==(byte)0x80) {
                    if (nRecvFrameCount <= 0) {
                        return -204;
                    }
                    receData = new String[nRecvFrameCount];
                    receData[0] = NomalUtils.bytesToHexString(curCmd, curCmd.length);
                    nFrameCount = 1;
                } else {
                    // Later frames are kept only after a first frame. Each lands at index byte 2
                    // minus 1, and a repeated identical frame does not raise the count.
                    if (nFrameCount > 0)  {
                        String sCmd = NomalUtils.bytesToHexString(curCmd, curCmd.length);
                        nRecvFrameCount--;
                        if (nRecvFrameCount < 0 || nRecvFrameCount >= receData.length) {
                            return -204;
                        }
                        if (!sCmd.equals(receData[nRecvFrameCount])) {
                            nFrameCount++;
                        }
                        receData[nRecvFrameCount] = sCmd;
                    }
                }
                // Parsing runs after every received frame; a non-zero code means the reply is
                // still incomplete, so polling continues.
                try {
                    // 协议内容解包
                    int nCode = BleDataManager.parseNotificationFrame(receData, response);
                    Log.e(TAG,"response："+response[0]);

                    if (nCode == 0) {
                        Log.e(TAG,"Receive data success!");
                        nRet = nCode;
                        return nRet;
                    }
                } catch (Exception e) {
                    return -204;
                }
            }

            // 计算超时的情况
            if(recvTimeout()){
                // The loop's condition reads the recvTimeout field, which this method never sets,
                // so the loop is left only through a return such as this one.
                return -102;
            }

        } while (!recvTimeout);

        return 0;
    }

    /**
     * Writes data[3] bytes from the start of data in chunks of at most 20, the payload that fits a
     * default 23-byte ATT MTU; a length of 45 goes out as 20, 20 and 5. data[3] is read as a
     * signed byte, so it must be 0 to 127, and 0 sends one empty write. Returns false as soon as
     * the characteristic is missing or any chunk fails.
     */
    public boolean sendBytes(byte[] data) {
        int len;
        len = (int)data[3];//帧长度
        int pLen;
        int deLen = len;
        int j =0;
        int i =0;
        do
        {
            pLen = deLen>20?20:deLen;
            byte[] pData = new byte[pLen];
            System.arraycopy(data,j,pData,0,pLen);
            int []connectStatus =new int[1];
            // The characteristic is fetched again for each chunk, so a lost connection stops the
            // send midway.
            txChar = mService.getTxCharacteristic(connectStatus);
            if(txChar == null){
                return false;
            }
            Log.e(TAG,"send "+i+": "+NomalUtils.bytesToHexString(pData,pLen));
            boolean flag = bleSendData(txChar,pData);
            if (flag){
                j += pLen;
                deLen -= pLen;
                i+=1;
            }else{
                return false;
            }
        } while (deLen>0);

        return true;
    }


    /**
     * Writes one chunk to the FEC7 characteristic of the FEE7 service, looked up on every call;
     * the characteristic argument is replaced by that lookup.
     */
    private boolean bleSendData(BluetoothGattCharacteristic characteristic,byte[] data) {
        if(data == null){
            return false;
        }
        if(mBluetoothGatt == null){

            return false;
        }

        // Cleared before the write, so only an acknowledgement arriving after it can end the wait
        // below.
        sendDataSuccess = false;

        String GVGB_UUID_SERVICE = "0000FEE7-0000-1000-8000-00805F9B34FB";
        String GVGB_UUID_RX_CHARECTERISTIC = "0000FEC7-0000-1000-8000-00805F9B34FB";
        UUID gvgbServiceUUID = UUID.fromString(GVGB_UUID_SERVICE);
        UUID gvgbRxUUID = UUID.fromString(GVGB_UUID_RX_CHARECTERISTIC);
        BluetoothGattService gvgbService = mBluetoothGatt.getService(gvgbServiceUUID);
        if(gvgbService == null)
        {
            return false;
        }
        characteristic = gvgbService.getCharacteristic(gvgbRxUUID);
        if(characteristic == null)
        {
            return false;
        }

        Log.e("bleSendData",BluetoothUtils.binToHex(data, 0, data.length));
        characteristic.setValue(data);
        if (mBluetoothGatt == null){
            return false;
        }

        // 上一笔写入未完成时重试
        int nWriteCount = 0;
        // writeCharacteristic can return false while an earlier GATT operation is pending, so the
        // write is retried every 1 ms for roughly 500 ms before giving up.
        while (!mBluetoothGatt.writeCharacteristic(characteristic)) {
            if (nWriteCount > 500) {
                Log.e("bleSendData","写入失败");
                return false;
            }
            XTimer.delayms(1);
            nWriteCount++;
        }
        // Only for command 30001 does each chunk wait for SendDataSuccess, up to about 500 ms;
        // other commands return once the write is accepted.
        if(ProtoBufProtocol.head.nCmdId == 30001){
            // 等待设备回复ack
            int nCount = 0;
            while (!sendDataSuccess){
                XTimer.delayms(1);
                if (nCount>500){
                    Log.e("bleSendData","接收ack超时");
                    return false;
                }
                nCount++;
            }
        }
        return true;
    }




    /**
     * True once more than 5000 ms have passed since sendTimer was set.
     */
    private boolean sendTimeout(){
        long span = System.currentTimeMillis() - sendTimer;
        return span > SEND_TIMEOUT;
    }

    private boolean recvTimeout(){
        long span = System.currentTimeMillis() - recvTimer;
        return span > RECV_TIMEOUT;
    }

    /**
     * Builds a result for the send-timeout code -101 with empty data and its message; the next two
     * helpers do the same for -102 and for a given BLE error code.
     */
    private ResultInfo setSendTimeoutResult() {
        ResultInfo resultInfo = new ResultInfo();
        resultInfo.setCode(-101);
        resultInfo.setData("");
        resultInfo.setMessage(NomalErrorCode.getErrorString(-101));
        return resultInfo;
    }

    private ResultInfo setRecvTimeoutResult() {
        ResultInfo resultInfo = new ResultInfo();
        resultInfo.setCode(-102);
        resultInfo.setData("");
        resultInfo.setMessage(NomalErrorCode.getErrorString(-102));
        return resultInfo;
    }

    private ResultInfo setBleErrorResult(int code) {
        ResultInfo resultInfo = new ResultInfo();
        resultInfo.setCode(code);
        resultInfo.setData("");
        resultInfo.setMessage(BleErrorCode.getErrorString(code));
        return resultInfo;
    }

    /**
     * Extracts one frame from the ring: scans for the 0x50 start byte, reads four header bytes
     * whose third holds the body length, then that many body bytes whose last is a check byte.
     * Each stage has its own 5 s limit and returns null on timeout or a short read. The result
     * drops the check byte: with a length byte of 10 the frame is 15 bytes and 14 are returned.
     */
    private byte[] readNextCommand() {
        byte[] curCmd = new byte[1024];

        long timeCostStart = System.currentTimeMillis();
        long timeSpan = 0;
        do {
            // Each scanned byte costs a 20 ms delay, so the 5 s limit covers about 250 bytes.
            ring.ringRead(curCmd,0,1);

            NomalUtils.delay(20);

            timeSpan = System.currentTimeMillis() - timeCostStart;
            if (timeSpan > (5 * 1000)) {
                Log.e(TAG,"没有读取到帧头50");
                NomalUtils.writeLog("没有读取到帧头50");
                return null;
            }
        } while (curCmd[0] != (byte)0x50);

        timeCostStart = System.currentTimeMillis();
        while(ring.ringSize() < 4){
            NomalUtils.delay(20);
            timeSpan = System.currentTimeMillis() - timeCostStart;
            if (timeSpan > (RECV_TIMEOUT)) {
                Log.e(TAG,"读取到帧头后后面的数据不够一帧，超时没接收到数据");
                NomalUtils.writeLog("读取到帧头后后面的数据不够一帧，超时没接收到数据");
                return null;
            }
        }

        int nRead = ring.ringRead(curCmd, 1, 4);

        if (nRead!=4){
            Log.e(TAG,"没有收到含有长度信息的帧头");
            NomalUtils.writeLog("没有收到含有长度信息的帧头");
            return null;
        }

        int nLen = curCmd[3] & 0xff;
        timeCostStart = System.currentTimeMillis();
        while (ring.ringSize()<nLen){
            NomalUtils.delay(20);
            timeSpan = System.currentTimeMillis() - timeCostStart;
            if (timeSpan > RECV_TIMEOUT) {
                Log.e(TAG,"超时收不到完整的一帧50数据");
                NomalUtils.writeLog("超时收不到完整的一帧50数据");
                return null;
            }
        }

        nRead = ring.ringRead(curCmd, 5, nLen);
        if (nRead != nLen) {
            ring.ringRead(curCmd, 5, nLen);
            NomalUtils.writeLog("DATA域不完成：" + "（" + ring.ringRead(curCmd, 5, nLen) + ","+ nLen + ")" );
            return null;
        }

        // 计算校验和
        byte[] data = new byte[nLen + 3];
        System.arraycopy(curCmd, 1, data, 0, data.length);
        // The BCC covers indices 1 through nLen+3, the header without 0x50 plus the body minus its
        // last byte, which is the received check byte at nLen+4. A mismatch is only logged and the
        // frame is still returned.
        byte bcc = NomalUtils.getBcc(data, data.length);
        if (curCmd[nLen+4] != bcc) {
            NomalUtils.writeLog("receive checksum err:(" + bcc + "," + curCmd[nLen+4]+")");
        }

        byte[] fullData = new byte[nLen + 4];
        System.arraycopy(curCmd, 0, fullData, 0, fullData.length);

        return fullData;
    }

    public RingBuf getRing(){
        return ring;
    }

    /**
     * Repeats recvBleFrame while it reports a bad frame (-3), for up to 5 s, and returns the
     * joined length on success. A -2, which means recvBleFrame already waited out its own
     * deadline, ends the loop at once. The sequence byte passed in is mPackageSn as it stood
     * before this call.
     */
    public int recvFrame(byte[] data) {
        long timeCostStart = System.currentTimeMillis();
        long timeSpan = 0;
        int nRet = 0;

        byte sn = (byte)mPackageSn;//Frame Index

        do {
            nRet = recvBleFrame(sn, data);
            if (nRet > 0) { //接收多帧合并成功
                return nRet;
            }
            else if (nRet == -2) {
                break;
            }
            timeSpan = System.currentTimeMillis() - timeCostStart;
        } while (timeSpan <= RECV_TIMEOUT);//5S超时
        return -2;
    }

    /**
     * Joins a multi-frame reply from the ring into data and returns its length, -2 on timeout or
     * -3 on a bad frame. Sequence numbers sit in the low 7 bits of byte 2 and count down to 0; bit
     * 7 marks the first frame. For example 0x82, 0x01, 0x00 joins three bodies in order, while a
     * lone 0x80 is a complete one-frame reply.
     */
    public int recvBleFrame(byte sn, byte[] data) {
        int bodyLen = 0;
        byte[] frameData = new byte[maxFrameLen];
        long timeCostStart = System.currentTimeMillis();
        long timeSpan = 0;

        mAckStatus = (byte)0xFF;

        int frameIndex = 0;
        int nNextIndex = 0;
        int mFirstFrame = 0;
        int mStatus = 0;
        int nRead = 0;
        do {
            if (ring.ringRead(frameData, 0, 1) <= 0) {
                NomalUtils.delay(100); //未读取到数据后Sleep 100ms
                timeSpan = System.currentTimeMillis() - timeCostStart;
                if (timeSpan > RECV_TIMEOUT) {
                    return -2;
                }
                continue;
            }

            // Bytes before a 0x50 start byte are discarded one at a time.
            if (frameData[0] != (byte)0x50) {
                timeSpan = System.currentTimeMillis() - timeCostStart;
                if (timeSpan > RECV_TIMEOUT) {
                    return -2;
                }
                continue;
            }

            while (ring.ringSize() < 4) {
                NomalUtils.delay(30);
                timeSpan = System.currentTimeMillis() - timeCostStart;
                if (timeSpan > RECV_TIMEOUT) {
                    return -2;
                }
            }

            if (ring.ringRead(frameData, 1, 4) != 4) {
                return -3;
            }
            bodyLen = (frameData[3] & 0x000000ff);
            // Header plus body must fit the 100-byte buffer, so body lengths above 95 are
            // rejected.
            if (bodyLen + 5 > frameData.length) {
                return -3;
            }

            while (ring.ringSize() < bodyLen) {
                NomalUtils.delay(30);
                timeSpan = System.currentTimeMillis() - timeCostStart;
                if (timeSpan > RECV_TIMEOUT) {
                    return -2;
                }
            }

            nRead = ring.ringRead(frameData, 5, bodyLen);
            if (nRead != bodyLen) {
                return -3;
            }

            NomalUtils.writeLog("recv frame:" + NomalUtils.binToHex(frameData, 0, bodyLen + 4));

            // Unlike readNextCommand, this BCC includes the 0x50 byte at index 0; a mismatch is
            // only logged.
            byte check_sum = NomalUtils.getBcc(frameData, bodyLen + 4);
            if (frameData[bodyLen + 4] != check_sum) {
                NomalUtils.writeLog("receive checksum err:(" + check_sum + "," + frameData[bodyLen + 4]+")");
            }

            int curFrmSN = (frameData[2] & 0x000000ff) & 0x7f;
            if ((frameData[2] & 0x80) == 0x80) {
                mPackageSn = curFrmSN &0x7F;
                mFirstFrame = 1;

                mStatus = 0;
                nNextIndex = 0;
                frameIndex = 0;

                nNextIndex = curFrmSN;
            } else {
                // nNextIndex holds the previous number: the same number again is a repeat and is
                // skipped (status 1), one lower is the next frame, and anything else aborts with
                // -3. Before any first frame it is 0 and no check runs.
                if (nNextIndex != 0) {
                    if (nNextIndex == curFrmSN) {
                        mStatus = 1;
                    } else if (nNextIndex == curFrmSN + 1) {
                        mStatus = 0;
                    } else {
                        mStatus = 2;
                    }
                }
                nNextIndex = curFrmSN & 0xff;
            }

            if (mStatus == 0) {
                int len = frameIndex + bodyLen;
                if (len > maxDataLen || len > data.length) {
                    return -3;
                }
                else {
                    // Copies from index 4, the last header byte, through the body minus its final
                    // check byte.
                    System.arraycopy(frameData, 4, data, frameIndex, bodyLen);
                    frameIndex = len;
                }
            }else if (mStatus == 2) {
                //帧错误
                return -3;
            }


            NomalUtils.delay(30);
            // The deadline restarts after each accepted frame, so the 5 s limit applies to the gap
            // between frames, not the whole reply.
            timeCostStart = System.currentTimeMillis();

            // Number 0 ends the reply. It is only accepted after a first frame, and unless bit
            // 0x10 of byte 1 is set, that byte must equal sn.
            if (curFrmSN == 0) {
                if (mFirstFrame == 0) {
                    //首帧错误
                    return -3;
                }
                if ((frameData[1] & 0x10) != 0x10) {
                    if (sn!=frameData[1]){
                        return -3;
                    }
                }
            } else {
                continue;
            }


            bodyLen = frameIndex;
            // Publishes the second byte of the joined data as the acknowledgement status.
            mAckStatus = data[1];
            NomalUtils.writeLog("recv data:" + NomalUtils.binToHex(data, 0, bodyLen));
            return bodyLen;
        } while (timeSpan <= RECV_TIMEOUT);

        return -2;
    }

    /**
     * Ends bleSendData's acknowledgement wait; it only counts when called after the write it
     * answers, since bleSendData clears the flag before writing.
     */
    public static void SendDataSuccess(){
        sendDataSuccess = true;
    }

}
