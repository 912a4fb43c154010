/*
 * Receives UIMessageCenter broadcasts on the main thread, keyed by what and arg1.
 */
package com.solnorix.etc.widget;

import android.os.Message;

/**
 * 接收 UIMessageCenter 分发的界面消息
 */
public interface IonMessage {
    void onMessage(Message msg);
}
