/*
 * Reassembles FE0155AA3324 frames from BLE packets, validates them and hands each payload, or an
 * error code, to the SdkManager reader on a dedicated handler thread. onData either starts a new
 * frame from a header packet or appends a continuation packet, and checkFrameComplete acts once
 * the byte count reaches the declared payload plus eight overhead bytes. Complete frames go
 * through FrameParser and the parity and BCC checks before FrameBuffer posts them. startBuffer
 * must run first, because FrameBuffer has no handler until then.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Pair;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.DataReceiver;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.frame.WxFrameBuffer;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager.SdkManager;

public class PureProtocolDispatcher implements DataReceiver {
    private static final PureProtocolDispatcher INSTANCE = new PureProtocolDispatcher();
    /**
     * True from the first packet until a frame reaches its full length, whether or not that frame
     * then validates.
     */
    private boolean receiving = false;
    private WxFrameBuffer wxBuffer = new WxFrameBuffer();
    private final FrameBuffer pureBuffer;

    /**
     * Moves payloads and errors off the caller's thread, so each message is handled in order on
     * FrameDataBufferHandler and passed to the reader with the OutputDataSender singleton.
     */
    public class FrameBuffer {
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_DATA:
                        String data = (String) msg.obj;
                        SdkManager.getInstance().getReader().handle(new PureDataBean(data),OutputDataSender.getInstance());
                        break;
                    case MSG_ERROR:
                        // A failed frame reaches the reader as its command byte ("00" when none
                        // was read) followed by the error code, e.g. "A1F6" for a BCC failure.
                        Pair<Integer, String> error = (Pair<Integer, String>) msg.obj;
                        String command = error.second == null ? "00" : error.second.substring(0, 2);
                        SdkManager.getInstance().getReader().handle(new PureDataBean(command + HexCodec.intToHex(error.first, 1)),OutputDataSender.getInstance());
                        break;
                }
                return true;
            }
        };

        private Handler handler;
        private String buffer = "";
        private final int MSG_DATA = 0,MSG_ERROR = 1;

        public FrameBuffer() {
        }

        /**
         * With send false, the accumulated text is posted and the buffer cleared, and that text
         * includes earlier parts appended with send true; with send true the text only
         * accumulates.
         */
        public void append(String s, boolean send) {
            this.buffer = buffer+s;
            if (!send) {
                handler.obtainMessage(MSG_DATA,buffer).sendToTarget();
                buffer = "";
            }
        }

        public void sendError(Pair<Integer,String> pair){
            handler.obtainMessage(MSG_ERROR,pair).sendToTarget();
        }

        public void start(){
            // Each call clears leftovers and creates a new thread.
            buffer = "";
            HandlerThread t = new HandlerThread("FrameDataBufferHandler");
            t.start();
            handler = new Handler(t.getLooper(),callback);
        }

        public void stop() {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    private PureProtocolDispatcher() {
        wxBuffer.setTag("FE0155AA3324");
        pureBuffer = new FrameBuffer();
        receiving = false;//初始化设置为false
    }

    public static PureProtocolDispatcher getInstance() {
        return INSTANCE;
    }

    @Override
    public void onData(String data) {
        receiving = true;
        String message = data.toUpperCase().replace(" ", "").trim();
        if (message.startsWith("FE0155AA3324")) {
            wxBuffer.reset();
            // The seventh byte (hex chars 12-14) is the payload length, which excludes the six
            // header bytes, the length byte itself and the BCC.
            wxBuffer.setExpectedLength(HexCodec.parseHex(message.substring(12, 14)));
            wxBuffer.setData(message);
            wxBuffer.logFrame(message);
            checkFrameComplete();
        } else {
            // Any packet that does not start with the header is taken as a continuation of the
            // current frame and appended.
            wxBuffer.setPacketCount(wxBuffer.getPacketCount() + 1);
            wxBuffer.logFrame(message);
            wxBuffer.setData(wxBuffer.getData() + message);
            checkFrameComplete();
        }
    }

    @Override
    public boolean isReceiving() {
        return receiving;
    }

    //表明一个有效帧数据是否已经完整的收到
    private void checkFrameComplete() {
        // Worked case: a 3-byte payload means 3+8 = 11 bytes, or 22 hex chars: 12 header, 2
        // length, 6 payload and 2 BCC. The test is equality, so a buffer that overshoots is not
        // handled until the next header packet resets it.
        if (wxBuffer.getExpectedLength()+8 == wxBuffer.getData().length()/2) {
            receiving = false;
            LogUtil.debug("<<<<FE0155AA3324协议层整包数据取完,完整数据帧为:" + wxBuffer.getData());
            String handler = null;
            try{
                PureFrame frame = FrameParser.parseFrame(wxBuffer.getData());
                // The payload's first byte is the command passed back in error reports; an empty
                // payload throws here and is reported as 161 with no command.
                handler = frame.getData().substring(0,2);
                if(!validateFrame(frame,handler))
                    return;
                pureBuffer.append(frame.getData(),false);
            }catch (Exception e){
                e.printStackTrace();
                if (e instanceof ArrayIndexOutOfBoundsException){
                    // Error codes are rendered with intToHex width 1: 255 here, 161 for any other
                    // parse failure, 250 for a parity failure and 246 for a BCC failure.
                    pureBuffer.sendError(new Pair<>(255,handler));
                }else {
                    pureBuffer.sendError(new Pair<>(161,handler));
                }
            }
        }
    }

    private boolean validateFrame(PureFrame frame,String handler) {
        if(!frame.checkParity()){
            LogUtil.errorWithTag("PureFE55AAProtocolDispatcher","奇偶校验不通过");
            pureBuffer.sendError(new Pair<>(250,handler));
            return false;
        }

        if(!frame.checkBcc()){
            LogUtil.errorWithTag("PureFE55AAProtocolDispatcher","BCC校验不通过");
            pureBuffer.sendError(new Pair<>(246,handler));
            return false;
        }

        return true;
    }


    public void startBuffer(){
            pureBuffer.start();
    }

    public void stopBuffer(){
        pureBuffer.stop();
    }
}
