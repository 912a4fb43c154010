/*
 * Singleton that writes pure-protocol frames to the BLE channel, either directly through send or
 * from a private HandlerThread whose callback passes each message's String payload to send. start
 * must run before anything posts to the handler, and stop only clears queued messages while the
 * thread keeps running.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import jl.obu.com.obu.BleSDKLib.blemodule.manager.BleChannelManager;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.CompatibilityManager;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.ProtocolType;

public class OutputDataSender{
    private static final OutputDataSender INSTANCE = new OutputDataSender();
    private Handler handler;
    /**
     * Runs on the OutputDataSender thread; msg.obj is cast to String, so only frame strings may be
     * posted.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage( Message msg) {
            send((String) msg.obj);
            return true;
        }
    };

    public static OutputDataSender getInstance(){
        return INSTANCE;
    }
    private OutputDataSender(){}
    public static String lastOutput = "";
    public void send(String frame) {
        // The service UUID is set on the manager-package sender of the same class name, not on
        // this instance.
        jl.obu.com.obu.BleSDKLib.blemodule.manager.OutputDataSender sender = jl.obu.com.obu.BleSDKLib.blemodule.manager.OutputDataSender.getInstance();
        sender.setServiceUuid("0000ff00-0000-1000-8000-00805f9b34fb");
        // With no PureFE55AA compatibler registered, the frame is dropped after an error log.
        if(CompatibilityManager.getInstance().getCompatibler(ProtocolType.PureFE55AA) != null){
            BleChannelManager.getInstance().sendString(frame);
        } else {
            Log.e("PureFE55AASender","找不到协议兼容器");
        }
    }

    public void start(){
        HandlerThread t = new HandlerThread("OutputDataSender");
        t.start();
        handler = new Handler(t.getLooper(),callback);
    }

    public void stop(){
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
