/*
 * Sends 42-protocol messages over BLE one frame at a time. sendWithRetry cuts command plus body
 * into pieces and wraps each in a Double3Frame carrying its remaining count and first-frame flag,
 * then sends the first. Each later frame goes out only when the WxCallbackHolder listener reports
 * success, and a failure resends the same frame until a retry limit is reached. Frames pass
 * through enqueue to a HandlerThread created by startSender, whose callback hands them to sendRaw,
 * so startSender must run before any send. All state lives in the singleton, so only one message
 * is tracked at a time.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure42;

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
 * 42协议数据发送器：分包、失败重发和超时处理
 */
public class FrameSender {

    // 发送线程的Handler
    private Handler sendHandler;
    // 单例模式
    private static final FrameSender instance;

    public static String lastPayload = "";

    static {
        instance = new FrameSender();
    }

    public static FrameSender getInstance() {
        return instance;
    }

    // 私有化构造函数
    private FrameSender() {
    }

    /**
     * 通过蓝牙通道发送一帧数据
     *
     * @param data 传递过来的数据引用
     */
    public void sendRaw(String data) {
        OutputDataSender.getInstance().setServiceUuid("0000fee7-0000-1000-8000-00805f9b34fb");
        // Plus42 takes precedence over PureWx; with neither registered the frame is only logged
        // and then dropped.
        if (CompatibilityManager.getInstance().getCompatibler(ProtocolType.Plus42) != null) {
            BleChannelManager.getInstance().sendString(data);
        } else if (CompatibilityManager.getInstance().getCompatibler(ProtocolType.PureWx) != null) {
            WxProtocolSender.getInstance().transmit(data);
        } else {
            Log.e("Pure33ProtocolSender", "找不到协议兼容器");
        }

    }


    /**
     * 发送数据，放入发送线程的消息队列
     *
     * @param dataTable 传递过来的数据引用
     */
    private void sendFrame(Double3Frame dataTable) {
        // Called for its side effect of storing the recomputed control and BCC on the frame; the
        // returned string is discarded.
        dataTable.toString();
        // 拼接发送字符串
        enqueue(dataTable.buildSendFrame());
    }

    /**
     * Set when the overall timeout fires; if the last frame succeeds afterwards, the caller gets
     * onCancel instead of onSuccess.
     */
    private boolean cancelled = false;
    /**
     * Per-frame report printed once all frames are sent; it is cleared at the start of each
     * sendWithRetry.
     */
    private StringBuilder log = new StringBuilder();
    /**
     * Restarted before each frame is sent, so onSuccess can record the time until that frame's
     * success is reported.
     */
    private ElapsedTimer stopwatch = new ElapsedTimer();

    /**
     * 发送数据，拆分为多包依次发送
     *
     * @param dataHead  传递过来的第一个数据段，标记着对这串数据的处理编号，可看做是功能名称；
     * @param dataBody  实际要传递的数据
     * @param callbacks 回调
     */
    public void send(final String dataHead, final String dataBody, final SendCallback... callbacks) {
        // A zero timeout means no timer is started.
        this.sendWithRetry(dataHead, dataBody, 0, callbacks);
    }

    private final SendQueue timer = new SendQueue();

    public void sendWithRetry(final String dataHead, final String dataBody, final int msec, final SendCallback... callbacks) {
        log.setLength(0);
        Log.e("Pure33ProtocolSender", "send: cmd = " + dataHead + ",data = " + dataBody);
        final String[] str = HexCodec.splitHexByLength(dataHead + dataBody, 95);
        final List<Double3Frame> packets = new ArrayList<>();
        for (int i = 0; i < str.length; i++) {
            Double3Frame dataTable = new Double3Frame(str[i]);
            // Example: three pieces give remaining 2, 1, 0 and firstFlag 1, 0, 0.
            dataTable.setRemaining(str.length - 1 - i);
            dataTable.setFirstFlag(i == 0 ? 1 : 0);
            packets.add(dataTable);
        }
        // counter[0] is the index of the frame in flight and counter[1] is its retry count; an
        // array lets the anonymous listener update them.
        final int[] counter = new int[]{0, 0};
        WxCallbackHolder.getInstance().setListener(new WxCallbackHolder.ResultListener() {
            @Override
            public void onSuccess() {
                log.append(",耗时" + stopwatch.elapsedMillis() + "毫秒\n");
                counter[0] += 1;
                // A success resets the retry count, so each frame gets its own retry budget.
                counter[1] = 0;
                if (counter[0] <= packets.size() - 1) {
                    LogUtil.errorWithTag("Pure33ProtocolSender", "》（42协议）发送第" + (counter[0] + 1) + "包数据:" + packets.get(counter[0]).buildSendFrame());
                    log.append("》（42协议）发送第" + (counter[0] + 1) + "包数据:" + packets.get(counter[0]).buildSendFrame());
                    stopwatch.start();
                    sendFrame(packets.get(counter[0]));
                } else {
                    LogPrinter.getInstance().print("》(42协议)分包发送完毕，统计结果如下：################################");
                    LogPrinter.getInstance().print(log.toString());
                    LogPrinter.getInstance().print("################################");
                    // Only the first callback is notified; a null or empty array means no
                    // notification.
                    if (callbacks != null && callbacks.length > 0) {
                        if (!cancelled) {
                            callbacks[0].onSuccess();
                        } else {
                            callbacks[0].onCancel();
                        }
                    }
                    timer.stop();
                }
            }

            @Override
            public void onFailure(BleException exception) {
                counter[1] += 1;
                // SdkSettings getTimeout() serves as the retry limit here: with a value of 3, a
                // frame is sent at most four times before onFailure.
                if (counter[1] <= SdkSettings.getInstance().getTimeout()) {
                    LogUtil.errorWithTag("Pure33ProtocolSender", "》（42协议）失败重新发送第" + (counter[0] + 1) + "包数据:" + str[counter[0]] + "，第" + counter[1] + "次重新发送");
                    log.append("》（42协议）失败重新发送第" + (counter[0] + 1) + "包数据:" + str[counter[0]] + "，第" + counter[1] + "次重新发送");
                    stopwatch.start();
                    sendFrame(packets.get(counter[0]));
                } else {
                    if (callbacks != null && callbacks.length > 0) {
                        callbacks[0].onFailure(exception);
                    }
                    timer.stop();
                }
            }
        });
        // If splitting yields no pieces, packets.get(0) throws IndexOutOfBoundsException.
        LogUtil.errorWithTag("Pure33ProtocolSender", "》（42协议）发送第" + (counter[0] + 1) + "包数据:" + packets.get(counter[0]).buildSendFrame());
        log.append("》（42协议）发送第" + (counter[0] + 1) + "包数据:" + packets.get(counter[0]).buildSendFrame());
        cancelled = false;
        if (msec > 0) {
            timer.start();
            timer.setTickListener(new SendQueue.TickListener() {
                @Override
                public void onTick(int tick, long interval) {
                    // tick times interval is the elapsed time, so interval 100 and msec 1000 fire
                    // at tick 10. A timeout only sets cancelled and reports onTimeout; frames
                    // triggered by later successes keep being sent.
                    if (tick * interval >= msec) {
                        cancelled = true;
                        if (callbacks != null && callbacks.length > 0) {
                            callbacks[0].onTimeout();
                        }
                        timer.stop();
                    }
                }
            });
        }
        stopwatch.start();
        sendFrame(packets.get(counter[0]));
    }

    private void enqueue(String sendData) {
        LogUtil.debugWithTag("Pure33ProtocolSender", ">>发送数据：" + sendData);
        // 让消息队列处理消息
        sendHandler.obtainMessage(0, sendData).sendToTarget();
    }

    /**
     * Runs on the sender thread, so sendRaw executes off the caller's thread.
     */
    private Handler.Callback sendCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 在发送线程中实际发送数据
            sendRaw((String) msg.obj);
            return true;
        }
    };

    public void startSender() {
        // Each call starts a new thread and replaces sendHandler.
        HandlerThread mHandlerThread = new HandlerThread("OutputDataSender");
        mHandlerThread.start();
        this.sendHandler = new Handler(mHandlerThread.getLooper(), sendCallback);
    }

    public void stopSender() {
        // 停止发送，移除消息队列中的所有消息
        if (sendHandler != null) {
            // Drops frames still queued; the thread itself keeps running.
            sendHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * onSuccess follows the last frame's success, onFailure follows exhausted retries, onTimeout
     * follows the msec limit, and onCancel follows a completion after a timeout.
     */
    public interface SendCallback {
        void onSuccess();

        void onFailure(BleException exception);

        void onTimeout();

        void onCancel();
    }
}
