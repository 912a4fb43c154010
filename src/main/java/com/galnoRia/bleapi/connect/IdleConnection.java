/*
 * The idle state. It reports a finished connection after a short delay. It turns a send into a
 * CommandRequest and hands it to the owning context as an event, so another state does the
 * writing.
 */
package com.galnoRia.bleapi.connect;

import com.galnoRia.bleapi.ConnectCallback;
import com.galnoRia.bleapi.NotifyCallback;
import com.galnoRia.bleapi.ResultCallback;
import com.galnoRia.bleapi.link.GattConnection;
import com.galnoRia.bleapi.model.CommandRequest;

import java.util.Timer;
import java.util.TimerTask;

public class IdleConnection extends AbstractGattState {
    public IdleConnection(ConnectContext stateMachine, GattConnection gattTransport) {
        super(stateMachine, gattTransport);
    }

    @Override
    public void start3(Object param) {
        if(param!=null) {

            // A fresh Timer for each call runs the callback 100 ms later on its own thread. The
            // task cancels that timer after the callback so the timer's thread ends.
            Timer timer = new Timer();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The cast happens on the timer thread, so a param that is not a
                    // ConnectCallback fails there rather than in start3.
                    ConnectCallback callback = (ConnectCallback)param;
                    callback.onConnected();
                    timer.cancel();
                }
            };
            timer.schedule(task,100);
        }
    }

    @Override
    public boolean send(byte[] dataArray, int totalTimes, ResultCallback sendCallback, NotifyCallback callback) {
        CommandRequest request = new CommandRequest();
        request.setSendCallback(sendCallback);
        request.setCallback(callback);
        request.setData(dataArray);
        request.setTimeout(3);
        request.setFlags(1000);
        // The send method selects the event: 0 posts 5, 1 posts 6, 2 posts 4 and 3 posts 3. Any
        // other value posts nothing, yet true is still returned.
        if(totalTimes == 0) {
            stateMachine.sendEvent(5, request);
        } else if(totalTimes == 1){
            stateMachine.sendEvent(6, request);
        } else if(totalTimes == 2) {
            stateMachine.sendEvent(4, request);
        } else if(totalTimes == 3) {
            stateMachine.sendEvent(3, request);
        }
        return true;
    }

    @Override
    public String getName() {
        return "蓝牙空闲";
    }
}
