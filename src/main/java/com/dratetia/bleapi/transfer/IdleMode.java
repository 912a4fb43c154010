/*
 * State used while connected and idle. It reports the connection as ready and turns each send
 * request into a session that is posted to the context as an event.
 */
package com.dratetia.bleapi.transfer;

import com.dratetia.bleapi.CommandCallback;
import com.dratetia.bleapi.ConnectCallback;
import com.dratetia.bleapi.DataCallback;
import com.dratetia.bleapi.ble.GattClient;
import com.dratetia.bleapi.model.Session;

import java.util.Timer;
import java.util.TimerTask;

public class IdleMode extends BleState {

    public IdleMode(BleContext context, GattClient gattWriter) {
        super(context, gattWriter);
    }

    @Override
    public void start2(Object data) {
        // A non-null argument must be a ConnectCallback. onConnected is called 100 ms later on a
        // new Timer thread, and cancelling that timer afterwards ends the thread.
        if (data != null) {
            Timer timer = new Timer();
            final Object target = data;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((ConnectCallback) target).onConnected();
                    timer.cancel();
                }
            }, 100L);
        }
    }

    @Override
    public boolean send(byte[] payload, int timeout, CommandCallback callback,
                        DataCallback frame) {
        Session session = new Session();
        session.setCallback(callback);
        session.setFrame(frame);
        session.setPayload(payload);
        session.setLength(3);
        session.setIndex(1000);
        // The timeout argument picks the event code: 0 posts 5, 1 posts 6, 2 posts 4 and 3 posts
        // 3. Any other value posts nothing, yet true is still returned.
        if (timeout == 0) {
            context.postEvent(5, session);
        } else if (timeout == 1) {
            context.postEvent(6, session);
        } else if (timeout == 2) {
            context.postEvent(4, session);
        } else if (timeout == 3) {
            context.postEvent(3, session);
        }
        return true;
    }

    @Override
    public String getName() {
        return "蓝牙空闲";
    }


}
