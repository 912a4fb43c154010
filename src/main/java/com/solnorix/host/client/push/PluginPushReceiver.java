/*
 * Routes push broadcasts to a handler picked by the intent's first category, using the map a
 * subclass supplies through getPushEventHandler. The intent's action then selects which handler
 * method runs and which string extra is passed as the message.
 */
package com.solnorix.host.client.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnorix.utils.AppLog;

import java.util.HashMap;
import java.util.Set;

/**
 * 按 intent 的 category 将推送消息分发给对应的 PushEventHandler
 */
public abstract class PluginPushReceiver extends BroadcastReceiver {

    private final static String TAG = "PluginPushReceiver";
    /**
     * Filled once in the constructor. If it is null, every broadcast is only logged.
     */
    private final HashMap<String, PushEventHandler> mPushHandlers;

    protected abstract HashMap<String, PushEventHandler> getPushEventHandler();

    public PluginPushReceiver() {
        // This call runs in the base constructor, so the subclass override executes before the
        // subclass's field initializers and constructor body.
        mPushHandlers = getPushEventHandler();
    }

    @Override
    public void onReceive(Context context, Intent pushIntent) {
        String action = pushIntent.getAction();
        if (mPushHandlers == null) {
            AppLog.log(TAG, "no handlers registered");
            return;
        }
        Set<String> mSet = pushIntent.getCategories();
        if (mSet == null || mSet.size() == 0) {
            AppLog.log(TAG, "no message type data action is %s", action);
            return;
        }

        // Only the first category from the set's iterator is used; when there are several, the
        // choice follows the set's iteration order.
        String category = mSet.iterator().next();

        PushEventHandler pushHandler = mPushHandlers.get(category);
        if (pushHandler == null) {
            AppLog.log(TAG, "no handlers find for %s action is ", category, action);
            return;
        }
        // An action matching none of the three branches is ignored. Received messages read a
        // different extra than clicked or cancelled ones.
        if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
            String message = pushIntent.getStringExtra("cn.jpush.android.EXTRA");
            pushHandler.onMessageReceived(context, pushIntent, message);
        } else if ("com.solnorix.action.MESSAGE_CLICKED".equals(action)) {
            String message = pushIntent.getStringExtra("received_push_message");
            pushHandler.onMessageClicked(context, pushIntent, message);
        } else if ("com.solnorix.action.MESSAGE_CANCELLED".equals(action)) {
            String message = pushIntent.getStringExtra("received_push_message");
            pushHandler.onMessageCancelled(context, pushIntent, message);
        }
    }
}
