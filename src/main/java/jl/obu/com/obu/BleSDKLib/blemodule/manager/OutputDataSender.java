/*
 * Sends outgoing data one write at a time on its own thread. send posts a hex string to a
 * HandlerThread. The callback converts it to bytes and writes it through BleManager under
 * serviceUuid, then forwards success or failure to the listener in ChannelListenerHolder. init
 * must run before send, since handler is null until then, and setChannel must run before the first
 * message is handled. release drops pending messages but leaves the thread running.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.manager;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;
import jl.obu.com.obu.BleChannelLib.doneblelib.BleManager;
import jl.obu.com.obu.BleChannelLib.doneblelib.callback.BleCharacteristicCallback;
import jl.obu.com.obu.BleChannelLib.doneblelib.exception.BleException;

public class OutputDataSender {
    /**
     * Runs on the handler thread one message at a time, so writes are issued in the order send was
     * called.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String data = (String) msg.obj;
            writeData(data);
            return true;
        }
    };
    private BleManager channel;


    private static OutputDataSender INSTANCE = new OutputDataSender();
    private Handler handler;

    private OutputDataSender() {
    }

    public static OutputDataSender getInstance() {
        return INSTANCE;
    }

    public void send(String data) {
        // The what code 0 is ignored by the callback; only obj carries the data.
        handler.obtainMessage(0, data).sendToTarget();
    }

    private void writeData(String data) {
        LogUtil.debugWithTag("OutputDataSender", "蓝牙底层发送数据: " + data);

        try {

            // Any exception here, such as from hex conversion or an unset channel, is printed and
            // that message is lost.
            channel.write(
                    serviceUuid,
                    HexCodec.hexToBytes(data),
                    new BleCharacteristicCallback() {
                        @Override
                        public void onCharacteristic(BluetoothGattCharacteristic characteristic) {
                            String msg = "writeDevice onSuccess: " + ChannelListenerHolder.getInstance().getListener();
                            // With no listener registered, write results are silently discarded.
                            if (ChannelListenerHolder.getInstance().getListener() != null) {
                                ChannelListenerHolder.getInstance().getListener().onSuccess();
                            }
                        }

                        @Override
                        public void onFailure(BleException exception) {
                            String msg = "writeDevice onFailure: " + exception.getDescription();
                            Log.e("OutputDataSender", msg);
                            if (ChannelListenerHolder.getInstance().getListener() != null) {
                                ChannelListenerHolder.getInstance().getListener().onFailure(exception);
                            }
                        }

                        // The boolean result callback is ignored; outcomes flow only through the
                        // two callbacks above.
                        @Override
                        public void onResult(boolean isSuccess) {

                        }
                    });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setChannel(BleManager channel) {
        this.channel = channel;
    }

    public void init() {
        Log.e("OutputDataSender", "onInit: ");
        // Every init starts another thread named OutputDataSender and points handler at it.
        HandlerThread handlerThread = new HandlerThread("OutputDataSender");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), handlerCallback);
    }

    public void release() {
        Log.e("OutputDataSender", "onDestroy: ");
        // Removes only queued messages; the looper thread keeps running.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Passed as the service argument of every write; setServiceUuid affects writes handled after
     * it is called.
     */
    private String serviceUuid = "0000fee7-0000-1000-8000-00805f9b34fb";

    public void setServiceUuid(String serviceUuid) {
        this.serviceUuid = serviceUuid;
    }
}
