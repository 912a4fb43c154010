/*
 * Turns a command and its data into protocol frames and writes them in 20-byte packets, one at a
 * time. send builds and packs the frames, installs a listener on the shared ChannelListenerHolder,
 * and writes the first packet. Each success callback writes the next packet, and failures are
 * retried through a handler thread that calls sendRaw. Progress lives in counters captured by that
 * listener, while the timer and send log are fields shared by every call, so a new send replaces
 * the listener and resets the log of any send still running. startThread must run before a retry
 * can be queued.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame;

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
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.tool.UiWorkTool;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.BleException;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.WriteDataException;
import jl.obu.com.obu.BleSDKLib.blemodule.manager.BleChannelManager;
import jl.obu.com.obu.BleSDKLib.blemodule.manager.ChannelListenerHolder;
import jl.obu.com.obu.BleSDKLib.blemodule.manager.OutputDataSender;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.dispatch.WxCallbackHolder;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.frame.WxProtocolSender;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.CompatibilityManager;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.ProtocolType;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager.BleConnectController;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager.SdkSettings;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.region.RegionConfig;

public class FrameSender {
    /**
     * 数据帧发送器
     */
    private static final FrameSender instance = new FrameSender();

    public static FrameSender getInstance() {
        return instance;
    }

    public static String tag = "";

    private final UiWorkTool uiWorkTool = new UiWorkTool();
    private boolean busy = false;

    private FrameSender() {

    }

    /**
     * The service UUID is set first, whichever channel is chosen. The channel is picked by which
     * compatibler is registered, Plus42 before PureWx; with neither, the data is only logged.
     */
    public void sendRaw(String data) {
        OutputDataSender.getInstance().setServiceUuid("0000fee7-0000-1000-8000-00805f9b34fb");
        //根据协议兼容器选择发送通道
        if(CompatibilityManager.getInstance().getCompatibler(ProtocolType.Plus42) != null){
            BleChannelManager.getInstance().sendString(data);
        } else if (CompatibilityManager.getInstance().getCompatibler(ProtocolType.PureWx)!=null) {
            WxProtocolSender.getInstance().transmit(data);
        }else {
            Log.e("Pure50ProtocolSender","找不到协议兼容器");
        }
    }

    /**
     * 组包并发送所有队列中的数据
     */

    public void send(String cmd, String data,SendListener... listeners) {
        send(cmd,data,0,listeners);
    }
    /**
     * Frames are built from cmd followed by data as one hex string, so the command byte is the
     * first data byte of the first frame.
     */
    public void send(String cmd, String data,int flag ,SendListener... listeners){
        sendLog.setLength(0);
        Log.e("Pure50ProtocolSender", "send: cmd = "+cmd+",data = "+data );
        // Each frame holds at most 95 data bytes when the region is "CHONG_QING", otherwise 15.
        int splitBlock = "CHONG_QING".equals(RegionConfig.region)?95:15;
        String[] split = HexCodec.splitHexByLength(cmd + data, splitBlock);
        List<DataFrame> dataFrameList = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            DataFrame dataFrame = new DataFrame(split[i]);
            // Index trace for three frames: the first gets 3, the total count, and the next two
            // get 3 and 4.
            if (i == 0) {
                dataFrame.setIndex(split.length); //第一包并不是index=0
            } else {
                dataFrame.setIndex(i+2);
            }

            // Only the first frame carries the flag bit, which sets the high bit of its control.
            dataFrame.setFlag(i ==0?1:0);

            dataFrameList.add(dataFrame);
        }
        //分包 并发送
        String frameString = "";
        // All frames are joined into one string and re-cut at 20 bytes, so a packet may hold the
        // end of one frame and the start of the next.
        for (int i = 0; i < dataFrameList.size(); i++) {
            frameString += dataFrameList.get(i).buildFrame();
        }
        String[] packets = splitData(frameString, 20);
        // counter[0] is the packet being sent and counter[1] the retries of that packet; an array
        // lets the listener update them.
        final int[] counter = {0, 0};

        ChannelListenerHolder.getInstance().setListener(new ChannelListenerHolder.ChannelListener() {
            @Override
            public void onSuccess() {
                sendLog.append(",耗时" + timer.elapsedMillis() + "毫秒\n");
                LogUtil.errorWithTag("Pure50ProtocolSender", ",耗时" + timer.elapsedMillis() + "毫秒\n");

                counter[0]++;
                counter[1] = 0;
                // Success moves to the next packet and resets the retry count; after the last
                // packet, the WxCallbackHolder listener, if any, gets onSuccess.
                if (counter[0] <= packets.length - 1) {
                    LogUtil.errorWithTag("Pure50ProtocolSender", "》(50协议)成功发送第" + counter[0] + "包数据:" + packets[counter[0]]);
                    sendLog.append("》(50协议)成功发送第" + counter[0] + "包数据:" + packets[counter[0]]);
                    timer.start();
                    BleChannelManager.getInstance().sendString(packets[counter[0]]);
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
            public void onFailure(BleException bleException) {
                counter[1]++;
                // A packet is retried while the count stays within SdkSettings' timeout value, so
                // a value of 3 allows 3 retries before giving up. Retries go through enqueue and
                // sendRaw rather than straight to BleChannelManager.
                if (counter[1] <= SdkSettings.getInstance().getTimeout()) {
                    LogUtil.errorWithTag("Pure50ProtocolSender", "》（50协议）失败重新发送第" + (counter[0]+1) + "包数据:" + packets[counter[0]] + "，第" + counter[1] + "次重新发送");
                    sendLog.append("》（50协议）失败重新发送第" + (counter[0]+1) + "包数据:" + packets[counter[0]] + "，第" + counter[1] + "次重新发送");
                    timer.start();
                    enqueue(packets[counter[0]]);
                } else {
                    if (WxCallbackHolder.getInstance().getListener() != null) {
                        WxCallbackHolder.getInstance().getListener().onFailure(bleException);
                    }
                }
                // Every failure, retried or not, is also reported to the connect controller's
                // callback as a write error.
                if (BleConnectController.getInstance().getCallback() != null) {
                    BleConnectController.getInstance().getCallback().onConnectError(new WriteDataException("通道异常：" + bleException.getDescription()));
                }

            }

        });

        // Only the first packet is written here; the rest follow from the listener's success
        // callbacks.
        LogUtil.errorWithTag("Pure50ProtocolSender", "》(50协议)发送第" + (counter[0]+1) + "包数据:" + packets[counter[0]]);
        sendLog.append("》(50协议)发送第" + (counter[0]+1) + "包数据:" + packets[counter[0]]);
        timer.start();
        BleChannelManager.getInstance().sendString(packets[counter[0]]);
    }

    private ElapsedTimer timer = new ElapsedTimer();
    private StringBuilder sendLog = new StringBuilder();
    /**
     * 把任务添加到队列中
     */
    private void enqueue(String data) {
        // Queues the packet for the handler thread; handler is null until startThread runs.
        LogUtil.debugWithTag("Pure50ProtocolSender", ">>发送数据：" + data);
        handler.obtainMessage(0, data).sendToTarget();
    }



    private Handler handler;

    /**
     * Starts a new looper thread on each call and points handler at it.
     */
    public void startThread() {
        HandlerThread handlerThread = new HandlerThread("OutputDataSender");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), callback);
    }

    /**
     * Discards retries still queued.
     */
    public void stopThread(){
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String data = (String) msg.obj;
                sendRaw(data);

            return true;
        }
    };

    /**
     * 把 16 进制的数据拆包成 splitLength 字节的分包
     */
    private String[] splitData(String data, int splitLength) {
        // Returns the whole string when it fits in one packet; otherwise it returns ceil(bytes /
        // splitLength) slices, the last one shorter. For 45 bytes and 20, ceil(2.25) = 3 slices of
        // 20, 20 and 5 bytes.
        String[] packets;

        if (data.length() / 2 <= splitLength) {
            packets = new String[]{data};
        } else {
            int total = (int) Math.ceil((data.length() / 2) * 1.0 / splitLength);
            String[] tempBuffer = new String[total];
            for (int i = 0; i < total; i++) {
                String tempData;
                if ((i + 1) * splitLength * 2 <= data.length()) {
                    tempData = data.substring(i * splitLength * 2, (i + 1) * splitLength * 2);
                } else {
                    tempData = data.substring(i * splitLength * 2, data.length());
                }

                tempBuffer[i] = tempData;
            }
            packets = tempBuffer;
        }
        return packets;
    }

    public interface SendListener {
    }
}
