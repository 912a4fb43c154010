/*
 * Offers a blocking API over the BLE service: connecting to a device and running card reset, card
 * transceive and ESAM command tasks. Each operation follows the same pattern. It refuses with a
 * wait status if another operation holds the busy flag. Otherwise it sets the flag, posts a
 * Runnable to BleExecutor and blocks the caller on a TimedCountDownLatch, then logs and returns a
 * ServiceStatus that the background work was handed, and clears the flag. init must run first,
 * because the card tasks use the protocol handler it creates and connect uses the
 * BleServiceManager it initializes.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service;

import android.content.Context;

import jl.obu.com.obu.BaseBleBusinessModule.service.callback.ResultCallback;
import jl.obu.com.obu.BaseBleBusinessModule.service.callback.TaskCallback;
import jl.obu.com.obu.BaseBleBusinessModule.service.card.EsamTask;
import jl.obu.com.obu.BaseBleBusinessModule.service.card.IccResetTask;
import jl.obu.com.obu.BaseBleBusinessModule.service.card.IccTransTask;
import jl.obu.com.obu.BaseBleBusinessModule.service.command.ApduCommands;
import jl.obu.com.obu.BaseBleBusinessModule.service.handler.BleServiceManager;
import jl.obu.com.obu.BaseBleBusinessModule.service.handler.HandlerBase;
import jl.obu.com.obu.BaseBleBusinessModule.service.handler.ProtocolServiceBase;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.BleException;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.DefaultProtocolCompatibler;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.thread.TimedCountDownLatch;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.CzLog;

/**
 * 与上层工程的接口类
 * 对上层：通过回调通知蓝牙连接状态（connect/disconnect）
 */
public class BleBusinessService {

    private String logTag = "ObuBleSDK";


    private HandlerBase channel = null;
    /**
     * Created in init and passed to every card task; it stays null until init runs.
     */
    private ProtocolServiceBase protocolHandler = null;



    /**
     * 蓝牙设备名过滤
     */
    private final String[] deviceNameFilters = new String[]{"sd", "juli", "bd", "jl", "jlgd", "XZ"};
    private String connectedDevice = null;
    /**
     * Set true by onStart, and set false by onComplete, onError and disconnectDevice.
     */
    private boolean connected = false;
    /**
     * Rejects overlapping operations. It is volatile so a value written on one thread is seen by
     * callers on other threads. Each method sets it just before posting work and clears it in its
     * outer finally, after the wait ends.
     */
    private volatile boolean busy;

    private DefaultProtocolCompatibler compatibler;

    /**
     * Must be called before any other operation; it also resets busy to false.
     */
    public void init(Context context, DefaultProtocolCompatibler compatibler) {
        this.compatibler = compatibler;
        this.channel = DefaultHandlerFactory.createHandler();
        this.protocolHandler = HandlerFactory.createHandler();

        BleServiceManager.getInstance().initialize(context, compatibler);
        this.busy = false;
    }

    /**
     * The listener gets true when the connect task reports onStart, and false on onComplete or
     * onError; each callback checks it for null before use, so passing null silences
     * notifications.
     */
    public void setConnectStatusListener(ResultCallback listener) {
        CzLog.logWithTag(this.logTag, " setOnBleConnectStatusListener () ");
        this.statusListener = listener;
    }

    private ResultCallback statusListener;

    /**
     * filterNames and outTime must be non-null: filterNames is dereferenced in the log line, and
     * outTime is unboxed for the latch timeout. A null outTime throws NullPointerException before
     * any work is posted, and the outer finally still resets busy.
     */
    public ServiceStatus connectDevices(final String[] filterNames, final Long outTime) {
        CzLog.fileLogWithTag(this.logTag, " connectDevices () filterName" + filterNames.toString() + " outTime = " + outTime);

        final ServiceStatus status = new ServiceStatus();
        // A caller arriving while busy gets the tipWait code and text at once, without waiting.
        if (this.busy) {
            status.tipWait();
            return status;
        } else {
            try {
                this.busy = true;
                final TimedCountDownLatch latch = new TimedCountDownLatch(1, outTime.longValue());
                /**
                 * 业务操作封装成Runnable，交给BleExecutor执行
                 */
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // outTime is passed both to the latch and to the connect call, so the
                        // caller's wait and the connect attempt share the same limit.
                        BleServiceManager.getInstance().connect(outTime, filterNames, new TaskCallback() {
                            @Override
                            public void onStart() {
                                // Fills the status before counting down, so the waiting thread
                                // sees the success code and text once it is released.
                                status.setServiceCode(ServiceStatus.CODE_SUCCESS);
                                status.setServiceInfo("连接成功");
                                connected = true;
                                latch.countDown();
                                if (statusListener != null) {
                                    statusListener.onResult(true);
                                }
                            }

                            // If this arrives after the caller was released, it still rewrites the
                            // status object already returned and tells the listener false.
                            @Override
                            public void onComplete() {
                                status.setServiceCode(ServiceStatus.CODE_FAIL);
                                status.setServiceInfo("断开连接");
                                connected = false;
                                latch.countDown();
                                if (statusListener != null) {
                                    statusListener.onResult(false);
                                }
                            }

                            @Override
                            public void onError(BleException e) {

                                // The exception's string form is appended to the text, e.g. 连接失败
                                // followed by e.toString().
                                status.setServiceCode(ServiceStatus.CODE_FAIL);
                                status.setServiceInfo("连接失败"+e);
                                connected = false;
                                latch.countDown();
                                if (statusListener != null) {
                                    statusListener.onResult(false);
                                }
                            }
                        });
                    }
                };
                BleExecutor.getInstance().execute(runnable);
                try {
                    // Blocks the calling thread until a callback counts down or the latch's time
                    // limit passes. If no callback arrives, the status keeps its default failure
                    // values, or, if the wait throws, it takes CODE_FAIL and the exception's
                    // message.
                    latch.awaitOrTimeout();
                } catch (Exception e) {
                    e.printStackTrace();
                    status.setServiceCode(ServiceStatus.CODE_FAIL);
                    status.setServiceInfo(e.getMessage());
                }finally {
                    // 无论等待结果如何都返回当前状态
                    status.print();
                    // A return inside finally discards any exception raised in the try or catch
                    // blocks, so once the latch exists this method returns a status rather than
                    // throwing.
                    return status;
                }
            } finally {
                // Runs after the return value is fixed, releasing the busy flag for the next
                // caller.
                this.busy = false;
            }
        }
    }


    /**
     * Does not check or set busy, so it can run while another operation is still waiting on its
     * latch.
     */
    public void disconnectDevice() {
        CzLog.fileLogWithTag(this.logTag, " disconnectDevice () ");
        BleServiceManager.getInstance().disconnect();
        this.connected = false;
        this.connectedDevice = null;
    }

    /**
     * Passes cos to IccResetTask unchanged, whereas the transceive methods split it into commands
     * first.
     */
    public ServiceStatus iccResetCommand(final String taskName, final String cmd, final String cos) {
        CzLog.fileLogWithTag(this.logTag, " iccResetCommand () taskName =taskName  cmd=" + cmd + "  cos =" + cos);
        final ServiceStatus status = new ServiceStatus();
        if (this.busy) {
            status.tipWait();
            return status;
        } else {
            try {
                this.busy = true;
                // Built without an explicit timeout, unlike connectDevices and esamTransCommand,
                // so the wait uses the latch class's own default.
                final TimedCountDownLatch latch = new TimedCountDownLatch(1);
                /**
                 * 业务操作封装成Runnable，交给BleExecutor执行
                 */
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Hands the task both the latch this method waits on and the status object
                        // it returns.
                        new IccResetTask(latch, protocolHandler, taskName, cmd, cos, status).execute();
                    }
                };
                BleExecutor.getInstance().execute(runnable);
                try {
                    latch.awaitOrTimeout();
                } catch (Exception e) {
                    e.printStackTrace();
                    status.setServiceCode(ServiceStatus.CODE_FAIL);
                    status.setServiceInfo(e.getMessage());
                }finally {
                    // 无论等待结果如何都返回当前状态
                    status.print();
                    return status;
                }
            } finally {
                this.busy = false;
            }
        }
    }

    public ServiceStatus iccTransCommand(final String taskName, final String cmd, final String cos) {
        CzLog.fileLogWithTag(this.logTag, " iccTransCommand () taskName =taskName  cmd=" + cmd + "  cos =" + cos);
        final ServiceStatus status = new ServiceStatus();
        if (this.busy) {
            status.tipWait();
            return status;
        } else {
            try {
                this.busy = true;
                final TimedCountDownLatch latch = new TimedCountDownLatch(1);
                /**
                 * 业务操作封装成Runnable，交给BleExecutor执行
                 */
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // ApduCommands splits cos into separate commands on the executor thread,
                        // before the task is built.
                        new IccTransTask(latch, protocolHandler, taskName, cmd, ApduCommands.getInstance().splitCommands(cos), status).execute();
                    }
                };
                BleExecutor.getInstance().execute(runnable);
                try {
                    latch.awaitOrTimeout();
                } catch (Exception e) {
                    e.printStackTrace();
                    status.setServiceCode(ServiceStatus.CODE_FAIL);
                    status.setServiceInfo(e.getMessage());
                }finally {
                    // 无论等待结果如何都返回当前状态
                    status.print();
                    return status;
                }
            } finally {
                this.busy = false;
            }
        }
    }


    public ServiceStatus esamTransCommand(final String taskName, final String cmd, final String cos) {
        CzLog.fileLogWithTag(this.logTag, " esamTransCommand () taskName =taskName  cmd=" + cmd + "  cos =" + cos);
        final ServiceStatus status = new ServiceStatus();
        if (this.busy) {
            status.tipWait();
            return status;
        } else {
            try {
                this.busy = true;
                // Uses a fixed limit of 10*1000 = 10000 in the latch's time unit, independent of
                // any caller argument.
                final TimedCountDownLatch latch = new TimedCountDownLatch(1, 10*1000);
                /**
                 * 业务操作封装成Runnable，交给BleExecutor执行
                 */
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        new EsamTask(latch, protocolHandler, taskName, cmd, ApduCommands.getInstance().splitCommands(cos), status).execute();
                    }
                };
                BleExecutor.getInstance().execute(runnable);
                try {
                    latch.awaitOrTimeout();
                } catch (Exception e) {
                    e.printStackTrace();
                    status.setServiceCode(ServiceStatus.CODE_FAIL);
                    status.setServiceInfo(e.getMessage());
                }finally {
                    // 无论等待结果如何都返回当前状态
                    status.print();
                    return status;
                }
            } finally {
                this.busy = false;
            }
        }
    }
}
