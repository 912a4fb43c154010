/*
 * Receives raw 33-protocol hex frames, checks them, and hands complete messages to the SDK's
 * connection listener. onData parses each frame, records its serial for the sender, runs the
 * parity and BCC checks, and appends the data to FrameDataBuffer. The buffer joins packets until
 * one marks that no more will come. Deliveries and error reports both go through the buffer's own
 * handler thread, so onInit must run before any frame arrives.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure33;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Pair;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.CzLog;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.LogPrinter;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.DataReceiver;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager.SdkManager;

/**
 * 功能：33协议接收数据的校验与分发
 */
public class Pure33ProtocolDispatcher implements DataReceiver {

    private final static Pure33ProtocolDispatcher INSTANCE = new Pure33ProtocolDispatcher();

    /**
     * Set on entry to onData and cleared once the frame is parsed and its serial recorded.
     */
    private boolean receiving = false;

    private final FrameDataBuffer frameBuffer =  new FrameDataBuffer();

    private Pure33ProtocolDispatcher() {

    }

    public static Pure33ProtocolDispatcher getInstance() {
        return INSTANCE;
    }

    @Override
    public void onData(String hexString) {
        receiving = true;

        String command = null;
        try {

            Double3Frame frame = FrameParser.parse(hexString);
            // The first data byte is the command. Empty data throws here and leaves command null,
            // so the error is reported under "00".
            command = frame.getData().substring(0, 2);

            Pure33ProtocolSender.lastSerial = frame.getSerialNumber();

            receiving = false;

            LogUtil.debugWithTag("Pure33ProtocolDispatche", "<< << 收到整包数据：" + hexString + "，数据帧：" + frame);
            LogPrinter.getInstance().printWithTag("Pure33ProtocolDispatche", "<< << 收到整包数据：" + hexString + "，数据帧：" + frame);

            if (!checkFrame(frame, command)) {
                return;
            }

              // Only frames that pass both checks are buffered; a failed frame leaves earlier
              // packets in the buffer.
              frameBuffer.append(frame.getData(), frame.needsResponse());
        } catch (Exception e) {
            e.printStackTrace();

            // A StringIndexOutOfBoundsException from a short frame is not an
            // ArrayIndexOutOfBoundsException, so it reports 0xa1 rather than 0xff.
            if (e instanceof ArrayIndexOutOfBoundsException) {
                frameBuffer.sendError(new Pair<Integer, String>(0xff, command));
            } else {
                frameBuffer.sendError(new Pair<Integer, String>(0xa1, command));
            }
        }

    }

    @Override
    public boolean isReceiving() {
        return receiving;
    }

    /**
     * Parity is checked before BCC, so a frame that fails both reports only 0xfa.
     */
    private boolean checkFrame(final Double3Frame frame, String command) {
        if (!frame.verifyParity()) {
            LogUtil.errorWithTag("Pure33ProtocolDispatche", "奇偶校验不通过");
            LogPrinter.getInstance().printWithTag("Pure33ProtocolDispatche", "奇偶校验不通过");

            frameBuffer.sendError(new Pair<Integer, String>(0xfa, command));
            return false;
        }
        if (!frame.verifyBcc()) {
            LogUtil.errorWithTag("Pure33ProtocolDispatche", "BCC校验不通过");
            LogPrinter.getInstance().printWithTag("Pure33ProtocolDispatche", "BCC校验不通过");

            frameBuffer.sendError(new Pair<Integer, String>(0xf6, command));
            return false;
        }
        return true;
    }








    /**
     * Inner class tied to the dispatcher. buffer collects data across the packets of one message
     * and is emptied after each delivery.
     */
    public class FrameDataBuffer {

        private final int msgData = 0;
        private final int msgError = 1;

        private String buffer = "";

        private Handler handler;
        Handler.Callback callback = new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == msgData) {
                    String hexData = (String) msg.obj;
                    SdkManager.getInstance().getConnectionListener().handle(new Pure33DataBean(hexData), Pure33ProtocolSender.getInstance());
                } else if (msg.what == msgError) {
                    // A failed frame reaches the listener as its command byte ("00" when none was
                    // read) followed by the error code, e.g. "A3F6" for a BCC failure.
                    Pair<Integer, String> error = (Pair<Integer, String>) msg.obj;
                    String command = error.second == null ? "00" : error.second.substring(0, 2);
                    SdkManager.getInstance().getConnectionListener().handle(new Pure33DataBean(command + HexCodec.intToHex(error.first, 1)), Pure33ProtocolSender.getInstance());
                }
                return true;
            }
        };


        /**
         * hasMore comes from needsResponse. For example, packets with control "82", "01" and "00"
         * post their three data parts joined as one message when the third arrives.
         */
        public void append(String dataString, boolean hasMore) {
            buffer += dataString;

            if (!hasMore) {
                handler.obtainMessage(msgData, buffer).sendToTarget();
                buffer = "";
            }
        }

        public void sendError(Pair<Integer, String> error) {
            handler.obtainMessage(msgError, error).sendToTarget();
        }

        /**
         * Each call starts a new HandlerThread and resets the buffer. append and sendError need
         * the handler it creates.
         */
        public void onInit() {

            CzLog.fileLogWithTag("Pure33ProtocolDispatche", "===onInit   == ");

            buffer = "";
            HandlerThread handlerThread = new HandlerThread("FrameDataBufferHandler");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), callback);
        }


        /**
         * Drops any queued deliveries and error reports.
         */
        public void onDestroy() {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }
    public void onInit() {
        frameBuffer.onInit();
    }

    public void onDestroy() {
        frameBuffer.onDestroy();
    }
}
