/*
 * Sends a string to a BLE peer as a run of hex frames, then collects and checks the peer's
 * multi-frame reply using an acknowledge-and-resend exchange. Incoming notification bytes arrive
 * through writeRing, which sorts them by their first byte into two ring buffers. sendFrames blocks
 * in polling loops that pull whole frames out of those rings with readNextControl and
 * readNextCommand. In the send phase the peer's control frames steer progress: F1 with number 0
 * restarts the timer, F2 rewinds to a frame number and F3 ends sending. In the reply phase the
 * frames are rebuilt in an array, BleDataManager checks them, and the code answers with F2/F1 to
 * request a resend or F3 to accept. Because sendFrames blocks until success or a timeout,
 * writeRing must be called from another thread while it runs; the instance, the service and the TX
 * characteristic are shared static state.
 */
package com.lannovio.android_gvbledevicesdk.manage.manager;

import android.bluetooth.BluetoothGattCharacteristic;

import com.lannovio.android_gvbledevicesdk.manage.bean.ResultInfo;
import com.lannovio.android_gvbledevicesdk.manage.errorcode.BleErrorCode;
import com.lannovio.android_gvbledevicesdk.manage.errorcode.NomalErrorCode;
import com.lannovio.android_gvbledevicesdk.manage.service.BluetoothService;
import com.lannovio.android_gvbledevicesdk.manage.utils.NomalUtils;

public class GVGBNotificationStrategy {
    private static String TAG = "Notification";
    /**
     * Static and overwritten by every getInstance(service) call, so the one instance always writes
     * through the most recently supplied service.
     */
    private static BluetoothService mService;


    //循环缓存
    private RingBuf ringCommand = new RingBuf();
    /**
     * ringControl takes frames starting with 0xA0 and ringCommand takes frames starting with 0x50.
     * Each send method re-initialises both before its first write, so bytes left from an earlier
     * transfer are not parsed as replies.
     */
    private RingBuf ringControl = new RingBuf();


    private boolean recvControl = false;
    /**
     * Looked up from the service at the start of every send and reused by sendF1, sendF2 and
     * sendF3, so those helpers only work once a send has begun.
     */
    private static 	BluetoothGattCharacteristic txChar = null;
    /**
     * Zero-based index of the next frame that sendFrames writes; an F2 from the peer moves it
     * back.
     */
    private int send_index = 0;
    private static  GVGBNotificationStrategy mInstance;
    /**
     * Both limits are 6000 ms. SEND_TIME_OUT bounds the send phase and every write-retry loop;
     * RECV_TIME_OUT bounds the reply phase.
     */
    private static long RECV_TIME_OUT = (long)(1000*6) ;	// 最大6秒接收时间
    private static long SEND_TIME_OUT = (long)(1000*6) ;	// 最大6秒发送时间
    /**
     * Set only when the peer sends an F3 control frame; it stops the resending of the last frame
     * and ends the send phase.
     */
    private boolean has_send_all = false;
    /**
     * Budget for resending the last frame while waiting for F3; it is reset to 3 at the start of
     * each send.
     */
    private int send_count = 3;

    private static final String Tag = "Notification";


    public GVGBNotificationStrategy() {
        ringCommand.initRing();
        ringControl.initRing();
    }

    /**
     * 获取单例对象
     * @param service 蓝牙服务
     * @return GVGBNotificationStrategy
     */
    public static GVGBNotificationStrategy getInstance(BluetoothService service) {
        // The service is replaced even when the instance already exists; only the first call
        // creates the object.
        mService = service;
        if (mInstance == null) {
            mInstance = new GVGBNotificationStrategy();
        }
        return mInstance;
    }

    /**
     * 获取单例对象
     * @return GVGBNotificationStrategy
     */
    public static GVGBNotificationStrategy getInstance() {
        // Returns null until getInstance(service) has been called once.
        return mInstance;
    }


    /**
     * data must hold at least one byte, because data[0] picks the ring; frames starting with any
     * byte other than 0xA0 or 0x50 are dropped. Each call appends the whole array, so the readers
     * can reassemble a frame that arrives split over several notifications, because they wait
     * until enough bytes are buffered.
     */
    public void writeRing(byte[] data) {
        NomalUtils.bytesToHexString(data,data.length);
        if (data[0] == (byte) 0xA0) {     //控制类帧
            recvControl = true;
            NomalUtils.bytesToHexString(data,data.length);
            NomalUtils.writeLog("RECV: "+NomalUtils.bytesToHexString(data,data.length));
            ringControl.ringWrite(data, 0, data.length);
        } else if (data[0] == (byte) 0x50) {     //命令类帧
            NomalUtils.bytesToHexString(data,data.length);
            NomalUtils.writeLog("RECV: "+NomalUtils.bytesToHexString(data,data.length));
            ringCommand.ringWrite(data, 0, data.length);
        }
    }
    boolean test = true;
    /**
     * Returns -201 for null data. Otherwise BleDataManager.buildNotificationFrame cuts the string
     * into frames, and the result of sendFrames is returned unchanged.
     */
    public int sendFrame(String data, String [] errors) {
        if (data == null) {
            return -201;
        }

        return sendFrames(BleDataManager.buildNotificationFrame(data), errors);
    }

    /**
     * Runs the same two-phase exchange as sendFrames, with hooks that inject errors. With
     * send_error_frame 0, the frame at index flag is held back on the first pass. With
     * send_error_frame 1, the reply phase is forced to request one resend chosen by flag. It fails
     * as soon as send_count reaches 0, so it allows one fewer resend of the last frame than
     * sendFrames.
     */
    public int sendFramesTest(String []frames, String [] errors, int send_error_frame,int flag) {
        ringCommand.initRing();
        ringControl.initRing();
        int errno[] = new int[1];
        txChar = mService.getTxCharacteristic(errno);
        if(txChar == null){
            return errno[0];
        }

        int total = frames.length;

        int recvno = 0;
        long lasttime =  0;
        long timeout = System.currentTimeMillis();
        boolean will_send = true;

        send_count = 3;
        has_send_all = false;
        while (true) {
            if (recvno < total) {
                // With send_error_frame 0, the frame at index flag is written only while will_send
                // is false, that is after an F2 from the peer. It is still logged and counted, so
                // the peer sees a gap and has to ask for it.
                if(send_error_frame == 0) {
                    if(recvno != flag) {
                        mService.writeData(txChar,
                                NomalUtils.hexStringToBytes(frames[recvno]));
                    }
                    if(recvno == flag && !will_send) {
                        mService.writeData(txChar,
                                NomalUtils.hexStringToBytes(frames[recvno]));
                    }
                }else{
                    mService.writeData(txChar,
                            NomalUtils.hexStringToBytes(frames[recvno]));
                }
                NomalUtils.writeLog("SEND: "+frames[recvno]);
                recvno ++;
                lasttime =  System.currentTimeMillis(); //最近一个帧的发送时间
            } else if ((recvno == total ) || (recvno == (total-1))) {
                    if ((has_send_all == false)
                            && (System.currentTimeMillis() - lasttime > 200)) {
                        mService.writeData(txChar,
                                NomalUtils.hexStringToBytes(frames[total-1]));
                        lasttime = System.currentTimeMillis();

                        send_count--;
                    }
            }

            //接收控制类帧
            if (ringControl.ringSize() > 0) {
                //control frame
                //A0 xx xx L CB ...CB LRC
                byte[] frame = readNextControl();
                // A control frame is laid out as A0, two bytes, a length byte, the command byte at
                // index 4 and then its data. F1 and F2 need two data bytes at indexes 5 and 6,
                // hence the length check against 7.
                if (frame != null && frame.length > 4) {
                    //判断是超时还是全部发送或帧序号
                    switch (frame[4]) {
                        case (byte) 0xF1:
                            if (frame.length < 7) break;
                            int no = (((frame[5] >> 8) & 0xff00)| (frame[6] & 0xff));
                            // F1 with number 0 restarts the send timer. F1 naming the current
                            // position sets will_send again, so the flagged frame is held back
                            // once more.
                            if (no == 0) {
                                timeout = System.currentTimeMillis();
                            } else  {
                                if (no == recvno) {
                                    will_send = true;
                                }
                            }
                            break;
                        case (byte) 0xF2:
                            if (frame.length < 7) break;
                            //ack也标识接收方收到正确帧，强制跳变recvno
                            int ack = (((frame[5] >> 8) & 0xff00)| (frame[6] & 0xff));
                            // F2 carries a one-based frame number, and recvno = ack-1 makes the
                            // loop resend from that frame: ack 3 resends frames[2] onward.
                            // Clearing will_send lets the flagged frame go out this time.
                            if (ack >= 1) {
                                recvno = ack-1;
                            }
                            will_send = false;
                            break;
                        case (byte) 0xF3:
                            has_send_all = true;
                            break;
                        default:
                            break;
                    }
                }
            }
            //重复发送次数达到3次，则发送失败
            if ((send_count <= 0) || (System.currentTimeMillis() - timeout) > SEND_TIME_OUT) {
                return -101;
            }

			if(has_send_all) {
                //发送完所有数据  F3
                break;
            }

        }

        // 接收应答帧
        int echo_frame = 0;
        int step=0;
        String [] echo_data = null;
        timeout = System.currentTimeMillis();
        recvno = 0;
        boolean del_all = false;
        boolean tf1 = false;
        //循环接收,收完接收头尾,判断数据是否有误,错误则循环发送请求包,包含错误项,正确包F3
        while (true) {
            if (ringCommand.ringSize() > 0) {
                byte [] frame = readNextCommand();
                if (frame != null) {
                    int no = (frame[1] & 0x7f)>>8 | (frame[2]);
                    // A 0x80 flag in byte 1 marks the first reply frame, whose number gives the
                    // frame total. For example, a total of 4 allocates four slots, stores this
                    // frame in slot 0 and sets recvno to 1. Totals of 0 or less are ignored, and
                    // later frames are accepted only after such a first frame.
                    if ((frame[1] & 0xff) == 0x80) {
                        if (no <= 0) continue;
                        echo_frame = no;
                        echo_data = new String[echo_frame];
                        echo_data[0] = NomalUtils.bytesToHexString(frame, frame.length);
                        recvno = 1;
                    } else if (recvno > 0) {
                        String temp = NomalUtils.bytesToHexString(frame, frame.length);
                        no--;
                        // Frame n goes to slot n-1, and numbers outside 1..echo_frame are
                        // discarded. recvno grows only when a slot's content changes, so a
                        // repeated identical frame is not counted twice.
                        if (no < 0 || no >= echo_data.length) continue;
                        if (!temp.equals(echo_data[no])) {
                            recvno++;
                        }
                        echo_data[no] = temp;
                    }

                    if (echo_data == null) continue;

                    // parseNotificationFrame checks the slots filled so far. A result of 0 means
                    // the reply is complete and correct; any other value is passed to sendF2 as
                    // the frame number to request again.
                    step = BleDataManager.parseNotificationFrame(echo_data, errors);

                    // Error injection applies only until the first F1 has gone out (tf1). flag 0
                    // turns a result of 2 into a request for frame 1, flag 1 forces a request for
                    // frame 3, and flag 2 forces a request for the last frame.
                    if(send_error_frame == 1 && !tf1) {
                        if (step == 2 && flag == 0) {
                            del_all = true;
                            step = 1;
                        } else if (step == 3 && flag == 1) {
                            del_all = true;
                            step = 3;
                        } else if (step == echo_frame && flag == 2) {
                            step = echo_frame;
                            del_all = true;
                        }
                    }

                    // Accept: F3 is written until one write succeeds, then 0 is returned. If no
                    // write succeeds within the 6 s limit, -101 is returned instead.
                    if(step == 0 ){
                        //全部正确,发送正确包
                        boolean check_send_bad = false;
                        while(true){
                            if(sendF3() == 0) check_send_bad = true;
                            if((System.currentTimeMillis() - timeout) > SEND_TIME_OUT){
                                return -101;
                            }
                            if(check_send_bad) break;
                        }

                        return 0;
                    } else if (step < recvno || del_all) {
                        test = false;
                        while(true){
                            // The command ring is cleared before each F2 attempt, so only frames
                            // sent after the request are read next.
                            ringCommand.initRing();
                            if(sendF2(step) == 0){
                                break;
                            }
                            if((System.currentTimeMillis() - timeout) > SEND_TIME_OUT){
                                return -101;
                            }
                        }

                        // Reads the resent frames, storing each in its slot. When the requested
                        // frame or the last frame arrives, F1(step) is sent and recvno drops to
                        // step.
                        boolean check_send_bad = false;
                        while(true){
                            byte [] frame2 = readNextCommand();
                            if(frame2 != null){
                                String temp = NomalUtils.bytesToHexString(frame2, frame2.length);
                                int resend_no = (frame2[1] & 0x7f)>>8 | (frame2[2]);
                                if (resend_no >= 1 && resend_no <= echo_data.length) {
                                    echo_data[resend_no - 1] = temp;
                                }
                                if((resend_no == step) || (resend_no == echo_frame)){
                                    while(true){
                                        if(sendF1(step) == 0){
                                            recvno = step;
                                            tf1 = true;
                                            check_send_bad = true;
                                            break;
                                        }
                                        if((System.currentTimeMillis() - timeout) > SEND_TIME_OUT){
                                            return -101;
                                        }
                                    }
                                }
                            }
                            if((System.currentTimeMillis() - timeout) > SEND_TIME_OUT){
                                return -101;
                            }
                            // The inner loop also ends as soon as the ring runs dry.
                            // readNextCommand itself waits up to 2 s for a start byte, so a pass
                            // over an empty ring can block that long.
                            if(ringCommand.ringSize() == 0 || check_send_bad) break;
                        }
                        del_all = false;
                    }
                }
            }else{
                NomalUtils.delay((long)20);
            }

            // 接收超过总时间
            if ((System.currentTimeMillis() - timeout) > RECV_TIME_OUT) {
                return -102;
            }

        }


    }

    /**
     * Wraps a code in a ResultInfo with empty data and the message from NomalErrorCode;
     * setBleErrorResult does the same with BleErrorCode.
     */
    private ResultInfo setErrorResult(int code){
        ResultInfo result = new ResultInfo();
        result.setCode(code);
        result.setData("");
        result.setMessage(NomalErrorCode.getErrorString(code));

        return result;
    }

    private ResultInfo setBleErrorResult(int code){
        ResultInfo result = new ResultInfo();
        result.setCode(code);
        result.setData("");
        result.setMessage(BleErrorCode.getErrorString(code));

        return result;
    }


    /**
     * sendF1, sendF2 and sendF3 build one control frame through GVProcols, wrap it with
     * buildNotificationFrame, and write only its first frame to txChar. They return 0 if the write
     * reports success and -1 otherwise; callers retry on -1 until their timeout.
     */
    private int sendF1 (int no){
        String data = GVProcols.get0xF1Frames(no);
        String[] frames = BleDataManager.buildNotificationFrame(data);
        NomalUtils.writeLog("SEND: "+frames[0]);
        if (mService.writeData(txChar, NomalUtils.hexStringToBytes(frames[0])) == true) {
            return 0;

        } else {
            return -1;
        }
    }

    private int sendF2 (int no){
        String data = GVProcols.get0xF2Frames(no);
        String[] frames = BleDataManager.buildNotificationFrame(data);
        NomalUtils.writeLog("SEND: "+frames[0]);
        if (mService.writeData(txChar, NomalUtils.hexStringToBytes(frames[0])) == true) {
            return 0;

        } else {
            return -1;
        }
    }

    private int sendF3 (){
        // F3 always carries the fixed payload "00".
        String data = GVProcols.get0xF3Frames("00");
        String[] frames = BleDataManager.buildNotificationFrame(data);
        NomalUtils.writeLog("SEND: "+frames[0]);
        if (mService.writeData(txChar, NomalUtils.hexStringToBytes(frames[0])) == true) {
             return 0;

        } else {
            return -1;
        }
    }

    /**
     * Reads one control frame from ringControl. It scans for the 0xA0 start byte, waits for four
     * header bytes, then reads dlen more bytes, where dlen is the byte at index 3 and the last of
     * those bytes is the checksum. Example: with dlen 3 it reads bytes 0..7, takes the BCC of
     * bytes 0..6, compares it with byte 7, and returns the 7 bytes before the checksum. Each wait
     * gives up with null after 2 s, and a checksum mismatch is only logged.
     */
    private byte [] readNextControl () {
        byte [] testread = new byte[260];
        byte [] ret = null;
        int dlen = 0;
        long time = System.currentTimeMillis();

        while (true) {  //查询起始位
            // Bytes before the start marker are consumed and lost. Each probe sleeps 20 ms, so at
            // most about 100 bytes are examined before the 2 s limit.
            ringControl.ringRead(testread, 0, 1);
            NomalUtils.delay((long) 20);
            //超时
            if ((System.currentTimeMillis() - time) > 2000) return null;
            //找到起始位
            if (testread[0] == (byte) 0xA0) {
                break;
            }
        }
        //计时
        time = System.currentTimeMillis();
        //读取帧号长度
        while (ringControl.ringSize() < 4) {
            NomalUtils.delay((long) 20);
            if ((System.currentTimeMillis() - time) > 2000) return null;
        }
        int n = ringControl.ringRead(testread, 1, 4);
        if (n != 4) {
            return null;
        }

        dlen = testread[3] & 0x000000ff;
        //计时
        time = System.currentTimeMillis();
        //读取CB长度
        while (ringControl.ringSize() < dlen) {
            NomalUtils.delay((long) 30);
            if ((System.currentTimeMillis() - time) > 2000) return null;
        }
        n = ringControl.ringRead(testread, 5, dlen);
        if (n != dlen) return null;

        byte chksum = NomalUtils.getBcc(testread, dlen +4);

        //校验
        if (chksum != testread[dlen + 4]) {
            NomalUtils.writeLog("receive checksum err:("+(int) chksum+","+(int)testread[dlen + 4]+")");
            NomalUtils.bytesToHexString(testread, testread.length);
        }
		ret = new byte[dlen+4];
		System.arraycopy(testread, 0, ret, 0, dlen + 4);

        return ret;
    }

    /**
     * Uses the same framing as readNextControl for 0x50 frames, with a 1024-byte buffer and
     * shorter sleeps, but a checksum mismatch returns null and the frame is dropped. The result
     * excludes the checksum, so a length byte of 10 gives a 14-byte array.
     */
    private byte[] readNextCommand() {
        byte [] ret = null;
        byte [] testread = new byte[1024];
        int dlen = 0;
        int len = 0;
        int bfound = 0;
        long time = System.currentTimeMillis();

        //循环读取the start bytes
        while (true) {
            ringCommand.ringRead(testread, 0, 1);
            NomalUtils.delay((long) 5);

            if ((System.currentTimeMillis() - time) > 2000) return null;

            if (testread[0] == (byte) 0x50) {
                bfound = 1;
            }

            if (bfound == 1) {
                break;
            }
        }

        //读取 F L + b
        time = System.currentTimeMillis();
        while (ringCommand.ringSize() < 4) {
            NomalUtils.delay((long) 10);
            if ((System.currentTimeMillis() - time) > 2000) return null;
        }

        int n = ringCommand.ringRead(testread, 1, 4);
        if (n != 4) return null;
        //计算长度
        dlen = testread[3] & 0x000000ff;
        len = 4;

        //读取 数据
        time = System.currentTimeMillis();
        while ((ringCommand.ringSize() < dlen)) {
            NomalUtils.delay((long) 20);
            if ((System.currentTimeMillis() - time) > 2000) return null;
        }

        n = ringCommand.ringRead(testread, 5, dlen);
        if (n != dlen) return null;
        len += dlen;

        byte chksum = NomalUtils.getBcc(testread, len);
        NomalUtils.bytesToHexString(testread, len);
        //校验
        if (chksum != testread[len]) {
            NomalUtils.writeLog("receive checksum err:(" + (int) chksum + "," + (int) testread[dlen + 4] + ")");
            NomalUtils.bytesToHexString(testread, len);
            return null;
        }
        ret = new byte[len];
        System.arraycopy(testread, 0, ret, 0, len);


        return ret;
    }



    /**
     * 发送蓝牙数据
     * @param frames	 数据帧
     * @param errors	 错误字符串描述
     * @return int   	状态码
     */
    public int sendFrames(String[] frames, String[] errors) {
        ringCommand.initRing();
        ringControl.initRing();
        int errno[] = new int[1];
        // errno is a one-element out parameter; if the service has no TX characteristic, that code
        // is returned and nothing is sent.
        txChar = mService.getTxCharacteristic(errno);
        if(txChar == null){
            return errno[0];
        }
        //发送数据帧
        send_index = 0;
        int total = frames.length;
        int recvno = 0;
        long lasttime =  0;
        long timeout = System.currentTimeMillis();

        send_count = 3;
        has_send_all = false;
        // Send phase: one frame is written per pass, and any pending control frame is handled
        // between writes, so an F2 can rewind send_index mid-run.
        while (true) {
            if (send_index < total) {
                    mService.writeData(txChar,
                            NomalUtils.hexStringToBytes(frames[send_index]));
                    NomalUtils.writeLog("SEND: "+frames[send_index]);
                send_index ++;
                lasttime =  System.currentTimeMillis(); //最近一个帧的发送时间
            } else if ((send_index == total ) || (send_index == (total-1))) {
                if ((has_send_all == false)
                        && (System.currentTimeMillis() - lasttime > 200)) {
                    mService.writeData(txChar,
                            NomalUtils.hexStringToBytes(frames[total-1]));
                    lasttime = System.currentTimeMillis();

                    send_count--;
                }
            }


            //接收控制类帧
            if (ringControl.ringSize() > 0) {
                //control frame
                //A0 xx xx L CB ...CB LRC
                byte[] frame = readNextControl();
                if (frame != null && frame.length > 4) {
                    //判断是超时还是全部发送或帧序号
                	switch (frame[4]) {
                	    case (byte) 0xF1:
                		    if (frame.length < 7) break;
                		    int no = (((frame[5] >> 8) & 0xff00)| (frame[6] & 0xff));
                		    // F1 with number 0 restarts the 6 s send timer; other numbers are
                		    // ignored here.
                		    if (no == 0) {
               			        timeout = System.currentTimeMillis();
                		    }
                		    break;
            		    case (byte) 0xF2:
                		    if (frame.length < 7) break;
                		    int ack = (((frame[5] >> 8) & 0xff00)| (frame[6] & 0xff));
                            // F2 names a one-based frame to resume from: ack 3 sets send_index to
                            // 2, so frames[2] and all after it are written again. An ack of 0
                            // leaves the position unchanged.
                            if (ack >= 1) {
                                send_index  = ack - 1;
                            }
                		    break;
            		    case (byte) 0xF3:
        		    	    has_send_all = true;
        		    	    break;
            		    default:
            		    	break;
                    }
                }
            }
            //重复发送次数超过3次，或超过6s，则发送失败
            if ((send_count < 0) || (System.currentTimeMillis() - timeout) > SEND_TIME_OUT) {
                return -101;
            }

            if(has_send_all) {
            	//发送完所有数据  F3
                break;
            }
        }
        // 接收应答帧
        int echo_frame = 0;
        int step=0;
        String [] echo_data = null;
        // Reply phase: slots in echo_data are indexed by frame number minus one, and recvno counts
        // the distinct frames stored.
        timeout = System.currentTimeMillis();
        recvno = 0;
        //循环接收,收完接收头尾,判断数据是否有误,错误则循环发送请求包,包含错误项,正确包F3
        while (true) {
            if (ringCommand.ringSize() > 0) {
                byte [] frame = readNextCommand();
                if (frame != null) {
                    int no = (frame[1] & 0x7f)>>8 | (frame[2]);
                    // A frame flagged 0x80 starts a new reply whose number is the frame total; a
                    // second such frame throws away everything collected so far.
                    if ((frame[1] & 0xff) == 0x80) {
                        if (no <= 0) continue;
                        echo_frame = no;
                        echo_data = new String[echo_frame];
                        echo_data[0] = NomalUtils.bytesToHexString(frame, frame.length);
                        recvno = 1;
                    } else if (recvno > 0) {
                        String temp = NomalUtils.bytesToHexString(frame, frame.length);
                        no--;
                        if (no < 0 || no >= echo_data.length) continue;
                        if (!temp.equals(echo_data[no])) {
                            recvno++;
                        }
                        echo_data[no] = temp;
                    }

                    if (echo_data == null) continue;

                    // The whole array, including slots that are still empty, is re-checked after
                    // every accepted frame.
                    step = BleDataManager.parseNotificationFrame(echo_data, errors);

                    if(step == 0 ){
                        //全部正确,发送正确包
                        boolean check_send_bad = false;
                        while(true){
                            if(sendF3() == 0) check_send_bad = true;
                            if((System.currentTimeMillis() - timeout) > SEND_TIME_OUT){
                                return -101;
                            }
                            if(check_send_bad) break;
                        }

                        return 0;
                    } else if (step < recvno) {
                        test = false;
                        while(true){
                            ringCommand.initRing();
                            if(sendF2(step) == 0){
                                break;
                            }
                            if((System.currentTimeMillis() - timeout) > SEND_TIME_OUT){
                                return -101;
                            }
                        }

                        boolean check_send_bad = false;
                        while(true){
                            // Frames arriving after the F2 overwrite their slots. When frame step
                            // or the last frame arrives, F1(step) is sent and recvno becomes step,
                            // so the next check compares against that smaller count.
                            byte [] frame2 = readNextCommand();
                            if(frame2 != null){
                                String temp = NomalUtils.bytesToHexString(frame2, frame2.length);
                                int resend_no = (frame2[1] & 0x7f)>>8 | (frame2[2]);
                                if (resend_no >= 1 && resend_no <= echo_data.length) {
                                    echo_data[resend_no - 1] = temp;
                                }
                                if((resend_no == step) || (resend_no == echo_frame)){
                                    while(true){
                                        if(sendF1(step) == 0){
                                            recvno = step;
                                            check_send_bad = true;
                                            break;
                                        }
                                        if((System.currentTimeMillis() - timeout) > SEND_TIME_OUT){
                                            return -101;
                                        }
                                    }
                                }
                            }
                            if((System.currentTimeMillis() - timeout) > SEND_TIME_OUT){
                                return -101;
                            }
                            // Breaking out when the ring is empty hands control back to the outer
                            // loop, which checks again only after a new frame is read.
                            if(ringCommand.ringSize() == 0 || check_send_bad) break;
                        }
                    }
                }
            }else{
                NomalUtils.delay((long)10);
            }

            // 接收超过总时间
            if ((System.currentTimeMillis() - timeout) > RECV_TIME_OUT) {
                return -102;
            }

        }
    }

}
