/*
 * Process-wide broadcaster of UI events. Pages register an IonMessage, and any thread calls a
 * notify method. The event is posted to the main thread and delivered to every listener registered
 * when the post runs. Each notify method maps to one what code plus an optional arg1.
 */
package com.solnorix.etc.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 界面消息中心：页面注册 IonMessage，业务处通过 notifyXxx 在主线程广播 Message(what, arg1)
 */
public class UIMessageCenter {
    public static final int MSG_BIND_ETC_CARD_CHANGE = 1;
    public static final int MSG_ORDER_STATUS_CHANGE = 2;
    public static final int MSG_UPDATE_BIND_CARD = 3;
    public static final int MSG_BIND_CARD_RESULT = 4;
    public static final int MSG_BILL_PAY_SUCCESS = 9;
    public static final int MSG_PREPAID_REFRESH = 10;
    public static final int MSG_SWITCH_HOME_UI = 12;

    /**
     * Eagerly built singleton; every caller shares one listener list.
     */
    private static final UIMessageCenter INSTANCE = new UIMessageCenter();

    /**
     * A copy-on-write list lets registration and removal happen during a dispatch loop without
     * disturbing that loop.
     */
    private final List<IonMessage> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static UIMessageCenter getInstance() {
        return INSTANCE;
    }

    public void registerFun(IonMessage listener) {
        // Null and already-registered listeners are ignored, so one page is never called twice for
        // one event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeFun(IonMessage listener) {
        mListeners.remove(listener);
    }

    public void notifyBindEtcCardChangeMsg(int arg) {
        send(MSG_BIND_ETC_CARD_CHANGE, arg);
    }

    public void notifyOrderStatusChangeMsg() {
        // Methods without an argument send arg1 as 0.
        send(MSG_ORDER_STATUS_CHANGE, 0);
    }

    public void notifyUpdateBindCardMsg() {
        send(MSG_UPDATE_BIND_CARD, 0);
    }

    public void notifyBindCardResultMsg(int code) {
        send(MSG_BIND_CARD_RESULT, code);
    }

    public void notifyBillPaySuccessMsg() {
        send(MSG_BILL_PAY_SUCCESS, 0);
    }

    public void notifyPrepaidRefreshMsg() {
        send(MSG_PREPAID_REFRESH, 0);
    }

    public void notifySwitchHomeUIMsg(int type) {
        send(MSG_SWITCH_HOME_UI, type);
    }

    private void send(final int what, final int arg1) {
        // Always posted, even from the main thread, so delivery happens after the caller returns,
        // never inside the call.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IonMessage listener : mListeners) {
                    // Each listener gets its own Message, so one listener changing the fields
                    // cannot affect the next.
                    Message msg = Message.obtain();
                    msg.what = what;
                    msg.arg1 = arg1;
                    listener.onMessage(msg);
                }
            }
        });
    }
}
