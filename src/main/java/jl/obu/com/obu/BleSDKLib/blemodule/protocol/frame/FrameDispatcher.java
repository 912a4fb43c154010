/*
 * Reassembles incoming hex chunks into frames, validates them, and hands complete commands or
 * error codes to the SDK's compatibility handler on a background thread. In the CHONG_QING region,
 * chunks collect in a WxFrameBuffer until the byte count matches the header's length. Elsewhere,
 * each chunk is parsed as a frame and data is gathered across a run of frames. The receive path
 * and the inner FrameBuffer share pendingCode, the command byte later used to label errors.
 * initWxSender and start must run before data arrives, since onData uses the buffer and posting
 * needs the handler thread.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.LogPrinter;
import jl.obu.com.obu.BleSDKLib.blemodule.manager.BleChannelManager;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.DataReceiver;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.frame.WxFrameBuffer;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager.SdkManager;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.region.RegionConfig;

/**
 * 数据帧分发器，只用判断长度。
 * 不用注册广播。
 */
public class FrameDispatcher implements DataReceiver {

    private static final FrameDispatcher instance = new FrameDispatcher();
    private WxFrameBuffer wxSender;

    private FrameDispatcher() {
    }

    public static FrameDispatcher getInstance() {
        return instance;
    }
    /**
     * Creates the chunk buffer used by both region paths; onData fails on a null buffer until this
     * runs, and calling it again discards partial data.
     */
    public void initWxSender(){
        wxSender = new WxFrameBuffer();
        wxSender.setTag("50");
    }
    /**
     * 准备接收
     */
    private boolean sending = false;
    /**
     * The sending flag is set at the start of each chunk and cleared once a frame is recognized as
     * complete. The chunk is then made lower case without spaces before being routed by region.
     * Failures are posted with the current pendingCode: ArrayIndexOutOfBoundsException as 255 and
     * any other exception as 161, so a substring that runs past a short chunk, which throws
     * StringIndexOutOfBoundsException, is reported as 161.
     */
    @Override
    public void onData(String data) {

        sending  = true;
        try {
            data = data.toLowerCase().replace(" ","").trim();
            if("CHONG_QING".equals(RegionConfig.region)){
                if(data.startsWith("50")){
                    wxSender.reset();
                    // A chunk starting with "50" resets the buffer and takes the expected length
                    // from characters 6 to 10.
                    wxSender.setExpectedLength(HexCodec.parseHex(data.substring(6, 10)));
                    wxSender.setData(data);
                    wxSender.logFrame(data);
                    assembleFrame();
                }else {
                    //数据 帧
                    wxSender.setPacketCount(wxSender.getPacketCount()+1);
                    wxSender.logFrame(data);
                    wxSender.setData(wxSender.getData()+data);
                    assembleFrame();
                }
            }else {
                handleFrame(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ArrayIndexOutOfBoundsException) {
                buffer.postError(new Pair<Integer, String>(255, pendingCode));
            } else {
                buffer.postError(new Pair<Integer, String>(161, pendingCode));
            }
        }
    }

    /**
     * Second control byte of the last start frame; null until one arrives.
     */
    private String expectedControl  = null;
    /**
     * 处理非 CHONG_QING 区域的数据帧
     */
    private void handleFrame(String data) {
        //判断长度，进行组包
        //判断是否是分包起始包，起始包一定是80开头。
        DataFrame frame = FrameFactory.parseFrame(data);
        // A control starting with "80" opens a run: its second byte is kept and its data replaces
        // whatever was buffered. A frame whose control equals the kept value closes the run, and
        // any other frame adds its data to the buffer.
        if (frame.getControl().startsWith("80")) {
            expectedControl = frame.getControl().substring(2,4);
            wxSender.setData(frame.getData());
        }else if (expectedControl.equals(frame.getControl())){
            sending = false;
            // Only the closing frame is checked for parity and BCC; a failure posts an error and
            // returns with the gathered data still buffered.
            if (!checkFrame(frame, pendingCode)) {
                return;
            }
            // Passes all the gathered data, not only this frame's, to FrameBuffer.
            buffer.appendFrame(wxSender.getData(),frame.isFrameEnd());
            //组包完成，并回复 一句话 让对方下一包在发来
            BleChannelManager.getInstance().sendString("A0800102F300D0");

        }else {
            wxSender.setData(wxSender.getData()+frame.getData());
        }
    }


    /**
     * 尝试进行组包
     */
    private void assembleFrame() {
        // The frame is complete when the buffered bytes equal the declared length plus 6 (1 start,
        // 2 control, 2 length, 1 checksum). A length of 10 needs 16 bytes, or 32 hex characters;
        // until then nothing happens and more chunks are awaited.
        if (wxSender.getExpectedLength() + 6 == wxSender.getData().length()/2) {
            // A complete frame without the "80" start control only appends its first data byte to
            // pendingCode and is not delivered.
            DataFrame frame = FrameFactory.parseFrame(wxSender.getData());
            //判断是否是分包起始包，起始包一定是80开头。
            if (frame.getControl().startsWith("80")) {
                // The first data byte is the command code that labels this frame's result and any
                // error.
                pendingCode = frame.getData().substring(0,2);
                sending = false;
                LogUtil.debugWithTag("Pure42ProtocolDispatche", "<< << 收到整包数据：" + pendingCode + "，数据帧：" + frame);
                LogPrinter.getInstance().printWithTag("Pure42ProtocolDispatche", "<< << 收到整包数据：" + pendingCode + "，数据帧：" + frame);
                //组包完成。
                if (!checkFrame(frame, pendingCode)) {
                    return;
                }
                buffer.appendFrame(frame.getData(),frame.isFrameEnd());
            } else {
                //记录命令码

                pendingCode = pendingCode + frame.getData().substring(0, 2);
            }
        }    }

    /**
     * Command byte or bytes of the frame being received; while still null, errors are reported
     * under command "00".
     */
    private String pendingCode = null;

    @Override
    public boolean isReceiving() {
        // True from the first chunk until a frame is recognized as complete; a frame that never
        // completes leaves it true.
        return sending;
    }

    /**
     * 校验数据帧
     */
    private boolean checkFrame(DataFrame frame, String pendingCode) {
        // Parity is checked before BCC, so a frame that fails both reports 250 (0xFA) rather than
        // 246 (0xF6).
        if (!frame.checkParity()) {
            LogUtil.errorWithTag("Pure42ProtocolDispatche", "奇偶校验不通过");
            LogPrinter.getInstance().printWithTag("Pure42ProtocolDispatche", "奇偶校验不通过");
            buffer.postError(new Pair<Integer, String>(250, pendingCode));
            return false;
        }
        if (!frame.checkBcc()) {
            LogUtil.errorWithTag("Pure42ProtocolDispatche", "BCC校验不通过");
            LogPrinter.getInstance().printWithTag("Pure42ProtocolDispatche", "BCC校验不通过");
            buffer.postError(new Pair<Integer, String>(246, pendingCode));
            return false;
        }
        return true;
    }


    /**
     * Must run before any frame or error is posted, because posting goes through the handler this
     * creates.
     */
    public void start(){
        buffer.startThread();
    }

    /**
     * Drops data and error messages still queued for the handler thread.
     */
    public void stop(){
        buffer.stopThread();
    }
    private final FrameBuffer buffer = new FrameBuffer();

    /**
     * Accumulates frame data and passes finished payloads and errors to a handler thread, so the
     * compatibility handler runs off the caller's thread.
     */
    public class FrameBuffer {

        private final int dataCode = 0;
        private final int errorCode = 1;
        private String buffer = "";
        private Handler handler;
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Data messages carry a payload whose first byte is the command, and the handler
                // receives it together with the FrameSender instance.
                if (msg.what == dataCode) {
                    String packageData = (String) msg.obj;
                    Log.e("Pure42ProtocolDispatche","111111111111111111111111111111");
                    SdkManager.getInstance().getCompatHandler().handle(new CommandBean(packageData), FrameSender.getInstance());
                } else if (msg.what == errorCode) {
                    // A failed frame reaches the handler as its command byte ("00" when none was
                    // read) followed by the error code, e.g. "a1F6" for a BCC failure.
                    Pair<Integer, String> error = (Pair<Integer, String>) msg.obj;
                    String command = error.second == null ? "00" : error.second.substring(0, 2);
                    SdkManager.getInstance().getCompatHandler().handle(new CommandBean(command + HexCodec.intToHex(error.first, 1)), FrameSender.getInstance());
                }


                return true;
            }
        };

        public void appendFrame (String frameData, boolean frameEnd) {
            buffer += frameData;
            // The payload is posted and the buffer cleared when frameEnd is false; with frameEnd
            // true, the data waits for a later call.
            if (!frameEnd) {
                //完成收包
                handler.obtainMessage(dataCode, buffer).sendToTarget();
                buffer = "";
            }
        }
        public void postError(Pair<Integer, String> errorBean) {
            handler.obtainMessage(errorCode, errorBean).sendToTarget();
        }

        /**
         * Clears partial data and starts a new looper thread on each call; the handler field then
         * points at the newest thread.
         */
        public void startThread() {
            //开始组包
            buffer = "";
            HandlerThread handlerThread = new HandlerThread("FrameDataBufferHandler");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), callback);
        }

        public void stopThread(){
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }
}
