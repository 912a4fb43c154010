/*
 * Receives hex strings from the BLE layer, parses each one into a DataFrame and reassembles
 * commands for the SDK notifier on a background thread. A control starting with "8001" marks a
 * single or first packet, which is checked and emitted at once. Another "80" control announces a
 * multi-packet message and records the value that marks its last packet. Any other packet is
 * accumulated in wxSender until that value appears. startBuffer and initWxSender must run before
 * data arrives, because both paths dereference the objects they create.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import jl.obu.com.obu.BleSDKLib.blemodule.manager.BleChannelManager;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.DataReceiver;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame.DataFrame;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame.FrameFactory;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.frame.WxFrameBuffer;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager.SdkManager;
import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.LogPrinter;

/**
 * 协议类入口类，负责处理蓝牙代理层解析出来的数据，并且将这些数据按照协议类的定义进行转发处理
 */

public class ProtocolDispatcher implements DataReceiver {
    /**
     * Set on every incoming packet and cleared only when the last packet of a multi-packet message
     * is matched.
     */
    private boolean receiving = false;
    private String currentCmd = null;

    /**
     * Holds characters 2-4 of the announcing packet's control, e.g. "8003" gives "03". A later
     * packet whose whole control equals this value ends the message.
     */
    private String tempCtl = null;

    private final FrameBuffer frameBuffer;

    private static final ProtocolDispatcher INSTANCE = new ProtocolDispatcher();

    private WxFrameBuffer wxSender;

    private ProtocolDispatcher() {
        frameBuffer = new FrameBuffer();

    }

    public static ProtocolDispatcher getInstance() {
        return INSTANCE;
    }

    public void initWxSender() {
        wxSender = new WxFrameBuffer();
        wxSender.setTag("50");
    }

    public void startBuffer() {
        frameBuffer.startThread();
    }

    public void stopBuffer() {
        frameBuffer.stopThread();
    }

    @Override
    public void onData(String raw) {
        receiving = true;
        try {
            //去掉空格并且格式化为小写
            String format = raw.toLowerCase().replace(" ", "").trim();
            parseAndDispatch(format);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from parsing or dispatch becomes an error notification instead of
            // escaping onData: an out-of-bounds index reports 255 and anything else reports 161.
            if (e instanceof ArrayIndexOutOfBoundsException) {
                frameBuffer.sendError(new Pair<Integer, String>(255, currentCmd));
            } else {
                frameBuffer.sendError(new Pair<Integer, String>(161, currentCmd));
            }
        }
    }

    private void parseAndDispatch(String hex) {

        //判断是多个还是（单包，首包）
        DataFrame frameFromInputData = FrameFactory.parseFrame(hex);
        if (frameFromInputData.getControl().startsWith("8001")) {
            //首包 或者还有后续包的首包
            //首包校验数据帧
            if (!checkFrame(frameFromInputData, currentCmd)) {
                return;
            }
            // hasNext false makes the buffer flush at once, so a single packet is delivered as its
            // own command.
            frameBuffer.append(frameFromInputData.getData(), false);
        } else if (frameFromInputData.getControl().startsWith("80")) {
            //后续包
            tempCtl = frameFromInputData.getControl().substring(2, 4);
        } else {
            Log.e("Pure42ProtocolDispatche", "TempCTL ==" + tempCtl + "frameFromInputData.getCTL() ==" + frameFromInputData.getControl());
            // If no announcing packet has been seen, tempCtl is null and this throws, which onData
            // reports as error 161.
            if (tempCtl.equals(frameFromInputData.getControl())) {
                receiving = false;
                //后续包已经接收完成，按照首包的格式发送拼接好的数据
                //首包校验数据帧
                if (!checkFrame(frameFromInputData, currentCmd)) {
                    return;
                }
                Log.e("Pure42ProtocolDispatche", "tempResult.getTempResult() ==" + wxSender.getData());
                // The accumulated data is flushed only when isFrameEnd is false. Otherwise it
                // stays in the FrameBuffer and is joined to the next completed message.
                frameBuffer.append(wxSender.getData(), frameFromInputData.isFrameEnd());
                wxSender.reset();

                // Sends the same fixed frame twice, 200 ms apart; the sleep blocks the thread that
                // called onData.
                BleChannelManager.getInstance().sendString("A0800102F300D0");
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                BleChannelManager.getInstance().sendString("A0800102F300D0");
            } else {
                // Continuation packets between the announcement and the last packet are
                // concatenated in arrival order.
                wxSender.setData(wxSender.getData() + frameFromInputData.getData());
            }
        }
    }

    /**
     * Parity is checked before BCC, so a frame that fails both reports only 250.
     */
    private boolean checkFrame(DataFrame frame, String currentCmd) {
        //1）奇偶校验
        if (!frame.checkParity()) {
            String msg = "奇偶校验不通过";
            LogUtil.errorWithTag("Pure42ProtocolDispatche", msg);
            LogPrinter.getInstance().printWithTag("Pure42ProtocolDispatche",msg);
            frameBuffer.sendError(new Pair<Integer, String>(250, currentCmd));
            return false;
        }

        //2）帧BCC校验
        if (!frame.checkBcc()) {
            String msg = "BCC校验不通过";
            LogUtil.errorWithTag("Pure42ProtocolDispatche", msg);
            LogPrinter.getInstance().printWithTag("Pure42ProtocolDispatche",msg);
            frameBuffer.sendError(new Pair<Integer, String>(246, currentCmd));
            return false;
        }
        return true;
    }

    @Override
    public boolean isReceiving() {
        return receiving;
    }


    /**
     * Collects data fragments and hands completed strings or error pairs to its own HandlerThread,
     * so notifier work runs off the receiving thread.
     */
    public class FrameBuffer {
        private String buffer = "";

        private Handler handler;//对接收的数据进行解析和分发

        private final int msgAppend = 0;
        private final int msgError = 1;

        public FrameBuffer() {

        }

        public void append(String data, boolean hasNext) {
            // Fragments appended with hasNext true wait here; the first call with false posts the
            // whole concatenation and empties the buffer.
            buffer += data;
            if (!hasNext) {
                handler.obtainMessage(msgAppend, buffer).sendToTarget();
                buffer = "";
            }
        }

        public void sendError(Pair<Integer, String> errorAndCmd) {
            handler.obtainMessage(msgError, errorAndCmd).sendToTarget();
        }

        public void startThread() {
            // Clears leftovers from a previous run; calling this again creates a new HandlerThread
            // and replaces the handler.
            buffer = "";
            HandlerThread handlerThread = new HandlerThread("FrameDataBufferHandler");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), callback);
        }

        public void stopThread() {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }

        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                if (msg.what == msgAppend) {
                    Log.e("Pure42ProtocolDispatche", "111111111111111111111111111111");
                    String fullData = (String) msg.obj;
                    // The first byte of the reassembled data becomes the command type, and the
                    // OutputDataSender singleton is passed along so the notifier can reply through
                    // it.
                    TypedCommandBean cmd = new TypedCommandBean(fullData);
                    SdkManager.getInstance().getNotifier().handle(cmd, OutputDataSender.getInstance());

                    return true;

                } else if (msg.what == msgError) {
                    // A failed frame reaches the notifier as its command byte ("00" when none was
                    // read) followed by the error code, e.g. "a1F6" for a BCC failure.
                    Pair<Integer, String> error = (Pair<Integer, String>) msg.obj;
                    String command = error.second == null ? "00" : error.second.substring(0, 2);
                    SdkManager.getInstance().getNotifier().handle(new TypedCommandBean(command + HexCodec.intToHex(error.first, 1)), OutputDataSender.getInstance());
                }

                return true;
            }
        };
    }


}
