/*
 * Sends a hex-encoded WeChat-protocol frame over BLE by cutting it into 20-byte chunks and writing
 * them one at a time, each next chunk only after the channel reports that the previous write
 * succeeded. One shared instance is used. start() creates the transport, timer and log buffer, so
 * it must run before send(). send() installs a listener in ChannelListenerHolder that drives the
 * chunk order and the retries, then writes the first chunk. Final success or exhausted retries are
 * reported through WxCallbackHolder.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.frame;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import jl.obu.com.obu.BaseTool.common.basetool.ElapsedTimer;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.CzLog;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.LogPrinter;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.BleException;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.WriteDataException;
import jl.obu.com.obu.BleSDKLib.blemodule.manager.BleChannelManager;
import jl.obu.com.obu.BleSDKLib.blemodule.manager.ChannelListenerHolder;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.dispatch.WxCallbackHolder;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.command.handler.CommandHandler;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.BaseProtocolCompatibler;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.CompatibilityManager;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.ProtocolType;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager.BleConnectController;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager.SdkSettings;

public class WxProtocolSender {
    private static final String TAG = "WxProtocolSender";

    private CommandHandler transport;

    private Handler handler;

    private ElapsedTimer stopwatch;
    private StringBuilder log;



    /**
     * Incremented once per fully sent frame; WxPacket copies it into each new frame's sequence
     * field.
     */
    public static int sendCount = 0;

    private static WxProtocolSender instance = new WxProtocolSender();

    public static WxProtocolSender getInstance() {
        return instance;
    }

    /**
     * Looks up the PureWx compatibler to get the transport used by transmit(); the timer and log
     * buffer created here are used by every send().
     */
    private void initComponents() {

        BaseProtocolCompatibler c = CompatibilityManager.getInstance().getCompatibler(ProtocolType.PureWx);
        if (c != null) {
            this.transport = c.getWxProtocol();
        } else {
            CzLog.log("sdkProtocolCompatibler == null");
        }
        this.stopwatch = new ElapsedTimer();
        this.log = new StringBuilder();
    }

    public void send(String data) {
        // The log buffer is shared across sends and reset here, so when printed at completion it
        // holds only the trace of the current frame.
        log.setLength(0);
        LogUtil.errorWithTag(TAG, "》》微信准备发送串:" + data);
        if (data == null) {
            LogUtil.errorWithTag(TAG, "微信发送数据无效");
            return;
        }
        // The prefix check is case-sensitive; WxPacket.toHexString() uppercases its output, so its
        // frames pass.
        if (!data.startsWith("FE01")) {
            LogUtil.errorWithTag(TAG, "微信发送数据头不是fe01");
            return;
        }

        int length = data.length();

        // The size is in bytes, so each chunk holds up to 40 hex characters.
        String[] packets = splitPacket(data, 20);
        // Held in an array so the anonymous listener can change them between callbacks.
        final int[] counters = {0, 0}; // 当前包序号, 重发次数

        ChannelListenerHolder.getInstance().setListener(new ChannelListenerHolder.ChannelListener() {
            @Override
            public void onSuccess() {


                //统计
                log.append(",耗时" + stopwatch.elapsedMillis() + "毫秒\n");

                counters[0] = counters[0] + 1;
                counters[1] = 0;

                // Example: with 3 chunks, the successes of chunks 0 and 1 send chunks 1 and 2, and
                // the third success lands in the else branch.
                if (counters[0] <= packets.length - 1) {

                    LogUtil.errorWithTag(TAG, "》(微信协议)发送第" + (counters[0] + 1) + "包数据:" + packets[counters[0]]);
                    log.append("》(微信协议)发送第" + (counters[0] + 1) + "包数据:" + packets[counters[0]]);
                    stopwatch.start();
                    BleChannelManager.getInstance().sendString(packets[counters[0]]);
                } else {
                    LogPrinter.getInstance().print("》(微信协议)分包发送完毕，统计结果如下：################################");
                    LogPrinter.getInstance().print(log.toString());
                    LogPrinter.getInstance().print("################################");
                    // Counted only after every chunk has succeeded; a frame that fails does not
                    // advance the sequence number.
                    WxProtocolSender.sendCount++;
                    if (WxCallbackHolder.getInstance().getListener() != null) {
                        WxCallbackHolder.getInstance().getListener().onSuccess();
                    }
                }
            }

            @Override
            public void onFailure(BleException exception) {
                counters[1] = counters[1] + 1;
                // The retry limit comes from the poll interval setting. With value 3, a chunk is
                // resent up to 3 times, and its 4th failure reports onFailure. The counter resets
                // on each success, so the limit applies per chunk.
                if (counters[1] <= SdkSettings.getInstance().getPollInterval()) {
                    LogUtil.errorWithTag(TAG, "》(微信协议)失败重新发送第" + (counters[0] + 1) + "包数据:" + packets[counters[0]] + "，第" + counters[1] + "次重新发送");
                    log.append("》(微信协议)失败重新发送第" + (counters[0] + 1) + "包数据:" + packets[counters[0]] + "，第" + counters[1] + "次重新发送\n");
                    stopwatch.start();
                    BleChannelManager.getInstance().sendString(packets[counters[0]]);
                } else {
                    //出错回调
                    if (WxCallbackHolder.getInstance().getListener() != null) {
                        WxCallbackHolder.getInstance().getListener().onFailure(exception);
                    }
                }

                // APP侧回调
                if (BleConnectController.getInstance().getCallback() != null) {
                    BleConnectController.getInstance().getCallback().onConnectError(new WriteDataException("通道异常：" + exception.getDescription()));
                }
            }
        });
        // Writing the first chunk starts the chain; later chunks are sent from the listener's
        // onSuccess.
        LogUtil.errorWithTag("WxProtocolSender", "》(微信协议)发送第" + (counters[0] + 1) + "包数据:" + packets[counters[0]]);
        log.append("》(微信协议)发送第" + (counters[0] + 1) + "包数据:" + packets[counters[0]]);
        stopwatch.start();
        BleChannelManager.getInstance().sendString(packets[counters[0]]);
    }

    /**
     * Sizes are in bytes while data is hex, hence the factors of 2. Example: 90 hex chars are 45
     * bytes, and mtu 20 gives ceil(2.25) = 3 chunks covering hex ranges 0-40, 40-80 and 80-90.
     */
    private String[] splitPacket(String data, int mtu) {
        int size = data.length() / 2;
        if (size <= mtu) {
            return new String[]{data};
        }
        int count = (int) Math.ceil((data.length() / 2) * 1.0 / mtu);
        String[] packets = new String[count];
        for (int i = 0; i < count; i++) {
            int startIndex = i * mtu * 2;
            int endIndex = (i * mtu + mtu) * 2;
            if (endIndex <= data.length()) {
                packets[i] = data.substring(startIndex, endIndex);
            } else {
                packets[i] = data.substring(startIndex, data.length());
            }
        }
        return packets;
    }

    /**
     * Hands the command straight to the transport from initComponents, outside the chunked send
     * path.
     */
    public void transmit(String command) {
        transport.pushData(command);
    }

    public void start() {
        CzLog.fileLogWithTag("WxProtocolSender", "=== onInit() ===");
        HandlerThread handlerThread = new HandlerThread("WxProtocolSender");
        handlerThread.start();
        // The callback consumes every message without acting on it, so the looper serves only as a
        // queue that stop() clears.
        handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return true;
            }
        });
        initComponents();
    }

    /**
     * Clears queued messages and drops the handler reference; the transport, timer and log buffer
     * are kept.
     */
    public void stop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
