/*
 * Each handler receives the same context, intent and message text for every stage of a push:
 * arrival, click and cancel.
 */
package com.solnorix.host.client.push;

import android.content.Context;
import android.content.Intent;

/**
 * 某一类推送消息的处理者，由 PluginPushReceiver 按消息类别分发
 */
public interface PushEventHandler {
    void onMessageReceived(Context context, Intent intent, String message);

    void onMessageClicked(Context context, Intent intent, String message);

    void onMessageCancelled(Context context, Intent intent, String message);
}
