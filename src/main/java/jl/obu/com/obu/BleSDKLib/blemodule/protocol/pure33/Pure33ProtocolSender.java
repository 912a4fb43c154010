/*
 * Splits a command and its parameters into numbered 33-protocol frames and sends them one at a
 * time, each after the listener reports success for the previous one. sendWithTimeout builds the
 * frames and registers a WxCallbackHolder listener. Its success callback sends the next frame, and
 * its failure callback resends the current one up to a set count, reporting the result to the
 * first SendCallback. An optional SendQueue ticker reports a timeout. Frames are posted to a
 * handler thread, where dispatch routes them to the BLE channel or the Wx sender depending on the
 * registered protocol compatibler.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure33;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jl.obu.com.obu.BaseTool.common.basetool.ElapsedTimer;
import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.CzLog;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.LogPrinter;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.tick.SendQueue;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.BleException;
import jl.obu.com.obu.BleSDKLib.blemodule.manager.BleChannelManager;
import jl.obu.com.obu.BleSDKLib.blemodule.manager.OutputDataSender;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.dispatch.WxCallbackHolder;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.frame.WxProtocolSender;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.CompatibilityManager;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.ProtocolType;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager.SdkSettings;

/**
 * 功能：33协议分包发送数据
 */
public class Pure33ProtocolSender {
    private final static Pure33ProtocolSender INSTANCE = new Pure33ProtocolSender();
    private Handler handler;

    /**
     * 单次发起指令的回调接口
     */
    public interface SendCallback {
        void onSuccess();

        void onFailure(BleException exception);

        void onTimeout();

        void onCancel();
    }

    public static Pure33ProtocolSender getInstance() {
        return INSTANCE;
    }

    private Pure33ProtocolSender() {
    }

    /**
     * Written by the dispatcher with the serial of each received frame.
     */
    public static String lastSerial = "";


    /**
     * Must run before sending; without the handler, sendData posts nothing.
     */
    public void onInit2() {
        CzLog.fileLogWithTag("Pure33ProtocolSender", "== onInit()==");
        HandlerThread handlerThread = new HandlerThread("OutputDataSender");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), callback);
    }

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            String data = (String) msg.obj;

            dispatch(data);

            return true;
        }
    };

    /**
     * When reached through sendData, this runs on the thread named OutputDataSender. Pure33 takes
     * priority when both compatiblers are registered.
     */
    public void dispatch(String data) {
        OutputDataSender.getInstance().setServiceUuid("0000fee7-0000-1000-8000-00805f9b34fb");
        if (CompatibilityManager.getInstance().getCompatibler(ProtocolType.Pure33) != null){
            BleChannelManager.getInstance().sendString(data);
        }else if (CompatibilityManager.getInstance().getCompatibler(ProtocolType.WxPlus33) != null){
            WxProtocolSender.getInstance().transmit(data);
        }else {
            Log.e("Pure33ProtocolSender", "找不到协议兼容器");
        }
    }

    //发送数据帧
    private void sendFrame(Double3Frame frame) {
        frame.toString();
        sendData(frame.getSendFrame());
    }


    /**
     * A timeout of 0 skips the ticker, so only success or failure is reported.
     */
    public void send(String cmd, String paramData, final SendCallback... callbacks) {
        sendWithTimeout(cmd,paramData,0,callbacks);
    }

    private final SendQueue sendQueue = new SendQueue();
    /**
     * Set by the ticker. Once true, a later completed send reports onCancel instead of onSuccess.
     */
    private boolean timedOut = false;
    public void sendWithTimeout(String cmd, String paramData, final int timeout, final SendCallback... callbacks) {

        //<editor-fold desc="记录本次发送的信息">
        log.setLength(0);
        //</editor-fold>
        Log.e("Pure33ProtocolSender", "send: cmd = " + cmd + ",data = " + paramData);
        // The joined hex of cmd and paramData is cut into per-frame pieces by
        // HexCodec.splitHexByLength with 95.
        String[] split = HexCodec.splitHexByLength(cmd + paramData, 95);


        final List<Double3Frame> frames = new ArrayList<>();
        // For three pieces, the frames get firstFlag/remaining values of 1/2, 0/1 and 0/0. Serials
        // follow the shared counter, so a counter at 7 gives 7, 8 and 0 in turn.
        for (int i = 0; i < split.length; i++) {
            Double3Frame frame = new Double3Frame(split[i]);
            frame.setRemaining(split.length - 1 - i);
            frame.setFirstFlag(i == 0 ? 1 : 0);

            frames.add(frame);
        }


        // count[0] is the index of the frame in flight and count[1] is its resend count. They live
        // in an array so the listener can change them.
        final int[] count = {0,0};
        //回调分包指令发送（支持33协议重发）
        WxCallbackHolder.getInstance().setListener(new WxCallbackHolder.ResultListener() {
            @Override
            public void onSuccess() {

                log.append(",耗时" + timer.elapsedMillis() +"毫秒\n");

                count[0] = count[0] + 1;
                count[1] = 0;

                // More frames remain while the new index is below the frame count. The resend
                // count restarts for each frame.
                if (count[0] <= frames.size() - 1){
                    LogUtil.errorWithTag("Pure33ProtocolSender","》（33协议）发送第"+ (count[0] + 1) + "包数据:" + frames.get(count[0]).getSendFrame());
                    log.append("》（33协议）发送第"+ (count[0] + 1) + "包数据:" + frames.get(count[0]).getSendFrame());

                    timer.start();
                    sendFrame(frames.get(count[0]));
                }else {
                    LogPrinter.getInstance().print("》(33协议)分包发送完毕，统计结果如下：################################");
                    LogPrinter.getInstance().print(log.toString());
                    LogPrinter.getInstance().print("################################");
                    //分包指令情况发送成功
                    if (callbacks != null && callbacks.length > 0) {
                        // Only callbacks[0] is called; any others are ignored.
                        if (!timedOut){
                            callbacks[0].onSuccess();
                        }else {
                            callbacks[0].onCancel();
                        }
                    }
                    //分包指令发送完成关闭指令轮训
                    sendQueue.stop();
                }
            }

            @Override
            public void onFailure(BleException exception) {
                count[1] = count[1] + 1;
                // Resends while the retry count is at most the value from
                // SdkSettings.getTimeout(). For example, with 3, the fourth failure ends the send.
                if (count[1] <= SdkSettings.getInstance().getTimeout()){
                    LogUtil.errorWithTag("Pure33ProtocolSender","》（33协议）失败重新发送第"+ (count[0] + 1) + "包数据:" + split[count[0]] + "，第"+ count[1] + "次重新发送");
                    log.append("》（33协议）失败重新发送第"+ (count[0] + 1) + "包数据:" + split[count[0]] + "，第"+ count[1] + "次重新发送");

                    timer.start();
                    //发送失败重新发送
                    sendFrame(frames.get(count[0]));
                }else {
                    //超过重新发送次数直接终止指令
                    if (callbacks != null && callbacks.length > 0) {
                        callbacks[0].onFailure(exception);
                    }
                    //分包指令发送失败关闭指令轮训
                    sendQueue.stop();
                }
            }
        });

        LogUtil.errorWithTag("Pure33ProtocolSender","》（33协议）发送第"+ (count[0] + 1) + "包数据:" + frames.get(count[0]).getSendFrame());
        log.append("》（33协议）发送第"+ (count[0] + 1) + "包数据:" + frames.get(count[0]).getSendFrame());
        timedOut = false;
        if (timeout > 0){
            sendQueue.start();
            sendQueue.setTickListener(new SendQueue.TickListener() {


                @Override
                public void onTick(int i, long duration) {

                    // Elapsed time is the tick count times the tick length. Once it reaches
                    // timeout, timedOut is set and the ticker stops, but frame sending carries on.
                    if (i * duration >= timeout) {
                        //已经超时

                        timedOut = true;
                        if (callbacks != null && callbacks.length > 0) {
                            callbacks[0].onTimeout();
                        }
                        sendQueue.stop();
                    }
                }
            });
        }

        // The timer starts before each send so onSuccess can log that frame's elapsed
        // milliseconds.
        timer.start();
        sendFrame(frames.get(count[0]));

    }

    /**
     * Per-send log, cleared at the start of sendWithTimeout and printed once all frames are done.
     */
    private StringBuilder log = new StringBuilder();
    private ElapsedTimer timer = new ElapsedTimer();
    /**
     * Hands the frame to the sender thread, whose callback calls dispatch.
     */
    private void sendData(String sendFrame) {
        LogUtil.debugWithTag("Pure33ProtocolSender", ">>发送数据：" + sendFrame);

        if (handler != null) {
            //将数据交给发送线程
            handler.obtainMessage(0, sendFrame).sendToTarget();
        }
    }

    /**
     * Drops frames still queued on the sender thread.
     */
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }

}
