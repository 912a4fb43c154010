/*
 * Idle state whose start4 only answers a non-null argument: it treats it as a FailureCallback and,
 * 100 ms later on a new Timer's thread, calls onCancel and then cancels that Timer so its thread
 * ends.
 */
package com.syviNo.bleapi.state;

import com.syviNo.bleapi.FailureCallback;
import com.syviNo.bleapi.gatt.BleGattClient;

import java.util.Timer;
import java.util.TimerTask;

public class IdleState extends BaseBleCallback {

    public IdleState(StateMachine context, BleGattClient dispatcher) {
        super(context, dispatcher);
    }

    @Override
    public void start4(Object callback) {
        if (callback != null) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((FailureCallback) callback).onCancel();
                    timer.cancel();
                }
            }, 100);
        }
    }


    @Override
    public String describe() {
        return "蓝牙空闲";
    }
}
