/*
 * Cuts a command plus its data into protocol frames, packs them into 20-byte BLE writes and sends
 * them one at a time. It moves to the next write only when the channel listener reports success.
 * Each sendData call installs its own listener on ChannelListenerHolder, and that listener owns
 * the packet index and retry count for the transfer. First and next-packet writes go straight to
 * BleChannelManager. Retries are posted to a HandlerThread, whose callback hands them to dispatch,
 * and dispatch picks the channel by the registered protocol compatibler. The final result is
 * reported to WxCallbackHolder's listener.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jl.obu.com.obu.BaseTool.common.basetool.ElapsedTimer;
import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.LogPrinter;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.stat.StatLogger;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.BleException;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.WriteDataException;
import jl.obu.com.obu.BleSDKLib.blemodule.manager.BleChannelManager;
import jl.obu.com.obu.BleSDKLib.blemodule.manager.ChannelListenerHolder;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.dispatch.WxCallbackHolder;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.frame.WxProtocolSender;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.CompatibilityManager;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.ProtocolType;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager.BleConnectController;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager.SdkSettings;

/**
 * 协议类数据发送类，主要负责对输出数据进行协议封包，并且调用代理层发送出去
 */

public class OutputDataSender {
    private static final OutputDataSender INSTANCE = new OutputDataSender();

    public static String lastSent = "";

    private Handler sendHandler;

    /**
     * Runs on the handler thread, so retried packets are routed through dispatch instead of being
     * written directly.
     */
    private Handler.Callback receiveCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String data = (String) msg.obj;
            dispatch(data);
            return true;
        }
    };
    private final StatLogger statLog = new StatLogger();

    //发送数据相关变量
    private boolean sending = false;
    /**
     * Holds the per-packet timing log for one transfer; it is cleared at the start of each
     * sendData and printed once every packet has succeeded.
     */
    private StringBuilder sendLog = new StringBuilder();
    private ElapsedTimer timer = new ElapsedTimer();


    public static OutputDataSender getInstance() {
        return INSTANCE;
    }

    private OutputDataSender() {

    }

    public void dispatch(String data) {
        jl.obu.com.obu.BleSDKLib.blemodule.manager.OutputDataSender.getInstance().setServiceUuid("0000fee7-0000-1000-8000-00805f9b34fb");

        // Plus42 is checked first, so when both compatiblers are registered the data goes out as a
        // raw BLE string rather than through WxProtocolSender.
        if (CompatibilityManager.getInstance().getCompatibler(ProtocolType.Plus42) != null) {
            BleChannelManager.getInstance().sendString(data);

        } else if (CompatibilityManager.getInstance().getCompatibler(ProtocolType.PureWx) != null) {
            WxProtocolSender.getInstance().transmit(data);
        } else {
            Log.e("Pure50ProtocolSender", "找不到协议兼容器");
        }
    }

    public interface SendCallback {
    }

    public void sendData(String cmd, String data, SendCallback... cb) {
        sendData(cmd, data, 0, cb);
    }

    public void sendData(String cmd, String data, int idx, SendCallback... cb) {

        //每次发送之前先清空日志
        sendLog.setLength(0);
        Log.e("Pure50ProtocolSender", "send: cmd = " + cmd + ",data = " + data);
        String cmdPlusData = cmd + data;
        //cmdPlusData按照15个字节进行切割
        String[] split = HexCodec.splitHexByLength(cmdPlusData, 15);

        List<Double3Frame> doubleFrames = new ArrayList<>();

        // If the split yields three sections, they get seq 3, 3 and 4 and control 1, 0 and 0; only
        // the first section's seq holds the section count.
        for (int i = 0; i < split.length; i++) {
            String section = split[i];
            Double3Frame dataFrame = new Double3Frame(section);
            if (i == 0) {
                dataFrame.setSeq(split.length);
            } else {
                dataFrame.setSeq(i + 2);
            }
            dataFrame.setControl(i == 0 ? 1 : 0);

            doubleFrames.add(dataFrame);
        }

        String waitForSendData = "";
        for (int i = 0; i < doubleFrames.size(); i++) {
            Double3Frame dataFrame = doubleFrames.get(i);
            // Frames are joined back to back into one hex stream before the 20-byte split, so
            // frame boundaries need not line up with write boundaries.
            waitForSendData += dataFrame.getSendFrame();
        }
        //按20字节进行分包
        String[] dataSplit = splitData(waitForSendData, 20);

        // idxs[0] is the index of the packet in flight and idxs[1] is its retry count; an array
        // lets the anonymous listener update both.
        int idxs[] = {0, 0};

        // The listener is installed before the first write so that write's result reaches it.
        ChannelListenerHolder.getInstance().setListener(new ChannelListenerHolder.ChannelListener() {
            @Override
            public void onSuccess() {

                /**
                 * 成功之后，发送下一包数据，全部发送完成之后通知监听器
                 *
                 */

                sendLog.append(",耗时" + timer.elapsedMillis() + "毫秒\n");
                LogUtil.errorWithTag("Pure50ProtocolSender", ",耗时" + timer.elapsedMillis() + "毫秒\n");

                idxs[0]++;
                // Retries are counted per packet, so a success resets the count for the next
                // packet.
                idxs[1] = 0;

                if (idxs[0] <= dataSplit.length - 1) {//发送下一条消息
                    LogUtil.errorWithTag("Pure50ProtocolSender", "》(50协议)成功发送第" + idxs[0] + "包数据:" + dataSplit[idxs[0]]);
                    sendLog.append("》(50协议)成功发送第" + idxs[0] + "包数据:" + dataSplit[idxs[0]]);
                    timer.start();
                    BleChannelManager.getInstance().sendString(dataSplit[idxs[0]]);

                } else {

                    LogPrinter.getInstance().print("》(50协议)分包发送完毕，统计结果如下：################################");
                    LogPrinter.getInstance().print(sendLog.toString());
                    LogPrinter.getInstance().print("################################");

                    if (WxCallbackHolder.getInstance().getListener() != null) {
                        WxCallbackHolder.getInstance().getListener().onSuccess();
                    }
                }
            }

            @Override
            public void onFailure(BleException e) {
                idxs[1]++;
                //判断重试次数
                if (idxs[1] <= SdkSettings.getInstance().getTimeout()) {
                    LogUtil.errorWithTag("Pure50ProtocolSender", "》（50协议）失败重新发送第" + (idxs[0] + 1) + "包数据:"
                            + dataSplit[idxs[0]] + "，第" + idxs[1] + "次重新发送");
                    sendLog.append("》（50协议）失败重新发送第" + (idxs[0] + 1) + "包数据:" + dataSplit[idxs[0]] + "，第" + idxs[1] + "次重新发送");
                    timer.start();
                    postToHandler(dataSplit[idxs[0]]);
                } else {//重试次数用完，回调失败
                    if (WxCallbackHolder.getInstance().getListener() != null) {
                        WxCallbackHolder.getInstance().getListener().onFailure(e);
                    }
                }
                // Runs on every failure, including those that will still be retried, so the
                // connect callback sees each failed write.
                if (BleConnectController.getInstance().getCallback() != null) {
                    BleConnectController.getInstance().getCallback().onConnectError(new WriteDataException("通道异常：" + e.getDescription()));
                }
            }
        });

        //开始发送第一条
        LogUtil.errorWithTag("Pure50ProtocolSender", "》(50协议)发送第" + (idxs[0] + 1) + "包数据:" + dataSplit[idxs[0]]);
        sendLog.append("》(50协议)发送第" + (idxs[0] + 1) + "包数据:" + dataSplit[idxs[0]]);
        timer.start();
        BleChannelManager.getInstance().sendString(dataSplit[idxs[0]]);

    }

    private void postToHandler(String data) {
        LogUtil.debugWithTag("Pure50ProtocolSender", ">>发送数据：" + data);
        // Requires startThread to have created sendHandler first; the hex packet travels in obj to
        // receiveCallback.
        sendHandler.obtainMessage(0, data).sendToTarget();

    }


    public void startThread() {
        HandlerThread handlerThread = new HandlerThread("OutputDataSender");
        handlerThread.start();
        sendHandler = new Handler(handlerThread.getLooper(), receiveCallback);
    }

    public void stopThread() {
        if (sendHandler != null) {
            // Only queued retries are dropped; the looper thread is not quit here.
            sendHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * data为hex字符串，每两个字符为一个字节，按count个字节进行拆分
     */
    private String[] splitData(String data, int count) {
        // Anything up to count bytes, including an empty string, comes back as a single element.
        if (data.length() / 2 <= count) {
            return new String[]{data};
        }
        // Example: 90 hex digits with count 20 is 45 bytes, so size is ceil(2.25) = 3, and the
        // pieces span characters 0-40, 40-80 and 80-90.
        int size = (int) Math.ceil(data.length() / 2 * 1.0 / count);
        String[] datas = new String[size];
        for (int i = 0; i < datas.length; i++) {
            int start = i * count * 2;
            int end = start + (count * 2);
            if (end <= data.length()) {
                datas[i] = data.substring(start, end);
            } else {
                // The last piece takes whatever remains and may be shorter than count bytes.
                datas[i] = data.substring(start, data.length());
            }
        }
        return datas;
    }
}
