/*
 * Process-wide facade over the BLE data path. init wires the receiver with a context and executor,
 * gives the sender its handler thread and BleManager channel, and initialises the PureWx
 * compatibler. onInit starts the buffers and sender threads of each protocol family: frame,
 * frame2, pure33, pure42, Wx and pure. At runtime, receiveBytes hex-encodes raw notifications for
 * InputDataReceiver, which picks a dispatcher by prefix, and sendString queues hex strings for
 * OutputDataSender. init must run before sendString, because the sender's handler is created
 * there. onDestroy stops what init and onInit started.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.UnsupportedEncodingException;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.CzLog;
import jl.obu.com.obu.BleChannelLib.doneblelib.BleManager;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame.FrameDispatcher;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame.FrameSender;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure.PureProtocolDispatcher;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure33.Pure33ProtocolDispatcher;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure33.Pure33ProtocolSender;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.frame.WxProtocolSender;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.CompatibilityManager;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.ProtocolType;

public class BleChannelManager {
    private BluetoothDevice device;
    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private static BleChannelManager INSTANCE = new BleChannelManager();

    private BleChannelManager() {
    }

    public static BleChannelManager getInstance() {
        return INSTANCE;
    }

    private static String TAG = "BleChannelManager";

    public void onInit() {

        CzLog.fileLogWithTag(TAG, "onInit   == ");

        FrameDispatcher.getInstance().start();
        FrameSender.getInstance().startThread();
        jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame2.ProtocolDispatcher.getInstance().startBuffer();
        jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame2.OutputDataSender.getInstance().startThread();
        Pure33ProtocolDispatcher.getInstance().onInit();
        Pure33ProtocolSender.getInstance().onInit2();
        jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42.ProtocolDispatcher.getInstance().startBuffer();
        jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42.FrameSender.getInstance().startSender();
        WxProtocolSender.getInstance().start();
        PureProtocolDispatcher.getInstance().startBuffer();
        jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure.OutputDataSender.getInstance().start();
    }

    /**
     * Also releases the receiver executor and the sender queue, which come from init rather than
     * onInit.
     */
    public void onDestroy() {
        InputDataReceiver.getInstance().release();
        OutputDataSender.getInstance().release();
        Pure33ProtocolDispatcher.getInstance().onDestroy();
        Pure33ProtocolSender.getInstance().onDestroy();
        WxProtocolSender.getInstance().stop();
        PureProtocolDispatcher.getInstance().stopBuffer();
        jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure.OutputDataSender.getInstance().stop();
        jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42.ProtocolDispatcher.getInstance().stopBuffer();
        jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42.FrameSender.getInstance().stopSender();
        FrameDispatcher.getInstance().stop();
        FrameSender.getInstance().stopThread();
        jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame2.ProtocolDispatcher.getInstance().stopBuffer();
        jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame2.OutputDataSender.getInstance().stopThread();
    }

    public void receiveBytes(byte[] data) {
        try {
            // Incoming bytes become a hex string because the receiver chooses a protocol by
            // comparing hex prefixes. If encoding throws, the chunk is only logged and is dropped.
            InputDataReceiver.getInstance().dispatchData(HexCodec.bytesToHex(data));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void sendString(String data) {
        // Expects a hex string and returns at once; the write happens later on the sender's
        // thread.
        OutputDataSender.getInstance().send(data);
    }

    public void init(Context context, BleManager channel) {
        InputDataReceiver.getInstance().init(context);
        OutputDataSender.getInstance().init();
        // The channel must be set before the first queued write is handled, or that write fails
        // inside its catch block.
        OutputDataSender.getInstance().setChannel(channel);
        CompatibilityManager.getInstance().getCompatibler(ProtocolType.PureWx).init();
    }

    /**
     * Only stored here for callers to read back; nothing in this class uses it.
     */
    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
