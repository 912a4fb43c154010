/*
 * Routes each incoming hex chunk to a protocol dispatcher chosen from its leading bytes. The
 * chosen dispatcher is kept in currentProtocol between calls. While it reports isReceiving, later
 * chunks stay with it even if their prefix names another protocol, so a multi-packet frame can
 * finish. A chunk with no known prefix goes to whichever dispatcher handled the previous chunk.
 * Dispatch runs on the caller's thread. init creates an executor and release shuts it down.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.manager;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.CzLog;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.LogPrinter;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.common.DataReceiver;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame.FrameDispatcher;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure.PureProtocolDispatcher;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure33.Pure33ProtocolDispatcher;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.frame.WxProtocolDispatcher;

public class InputDataReceiver {
    /**
     * Null until the first chunk with a known prefix arrives.
     */
    private DataReceiver currentProtocol;
    private Context context;
    private ExecutorService executor;
    private static InputDataReceiver INSTANCE = new InputDataReceiver();

    public static InputDataReceiver getInstance() {
        return INSTANCE;
    }

    private InputDataReceiver() {
    }

    public void dispatchData(String data)
            throws UnsupportedEncodingException {
        LogUtil.debug("蓝牙底层收到数据：《《" + data);

        LogPrinter.getInstance().print("蓝牙底层收到数据：《《" + data);

        // Pick the dispatcher by the leading bytes, unless the current one is still receiving
        if (data.toUpperCase().startsWith("FE0155AA3324")) {
            // Switches only when nothing is selected yet, or when the current dispatcher is
            // another type and not mid-receive. Example: while Pure33 is receiving, an
            // "FE0155AA3324..." chunk still goes to Pure33.
            if (currentProtocol == null || (!(currentProtocol instanceof PureProtocolDispatcher) && !currentProtocol
                    .isReceiving())) {
                currentProtocol = PureProtocolDispatcher.getInstance();
            }
        } else if (data.toLowerCase().startsWith("fe01") && !data.toUpperCase().startsWith("FE0155AA3324")) {
            if (currentProtocol == null || (!(currentProtocol instanceof WxProtocolDispatcher) && !currentProtocol
                    .isReceiving())) {
                // A fresh Wx dispatcher is built on each switch, so no Wx state survives a switch
                // away and back, unlike the singleton dispatchers.
                currentProtocol = new WxProtocolDispatcher();
            }
        } else if (data.toLowerCase().startsWith("33")) {
            if (currentProtocol == null || (!(currentProtocol instanceof Pure33ProtocolDispatcher) && !currentProtocol
                    .isReceiving())) {
                currentProtocol = Pure33ProtocolDispatcher.getInstance();
            }
        } else if (data.toLowerCase().startsWith("42")) {
            if (currentProtocol == null || (!(currentProtocol instanceof jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42.ProtocolDispatcher) && !currentProtocol
                    .isReceiving())) {
                // The pure42 dispatcher is started before it receives data.
                jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42.ProtocolDispatcher.getInstance().start();
                currentProtocol = jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42.ProtocolDispatcher.getInstance();
            }
        } else if (data.toLowerCase().startsWith("50")) {
            if (currentProtocol == null || (!(currentProtocol instanceof FrameDispatcher) && !currentProtocol
                    .isReceiving())) {
                // Both frame dispatchers get their Wx sender set up, but the last assignment wins,
                // so chunks go to the frame2 dispatcher.
                FrameDispatcher.getInstance().initWxSender();
                currentProtocol = FrameDispatcher.getInstance();
                jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame2.ProtocolDispatcher.getInstance().initWxSender();
                currentProtocol = jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame2.ProtocolDispatcher.getInstance();
            }
        }

        if (currentProtocol != null) {

            CzLog.fileLogWithTag("InputDataReceiver", "protocolDispatcher name = " + currentProtocol.getClass().getSimpleName());

            currentProtocol.onData(data);
        } else {
            // Reached only when no chunk so far has had a known prefix; the data is dropped.
            LogUtil.error("protocolDispatcher == null");
        }
    }

    public void init(Context context) {
        this.context = context;
        // Each call replaces the executor with a new single-thread one.
        initExecutor();
    }

    public void initExecutor() {
        Log.e("InputDataReceiver", "onInit: ");
        executor = Executors.newSingleThreadExecutor();
    }

    public void release() {
        Log.e("InputDataReceiver", "onDestroy: ");
        try {
            if (executor != null) {
                // shutdown stops new tasks but lets queued ones finish; any error is only printed.
                executor.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
