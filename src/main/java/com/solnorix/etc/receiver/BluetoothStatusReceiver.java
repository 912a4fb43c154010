/*
 * Turns three broadcasts into one disconnect toast: an ACL disconnect, the OBU disconnect action,
 * or the adapter switching off. A flag in CacheStore keeps later matches silent until it is
 * cleared.
 */
package com.solnorix.etc.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnorix.common.toast.ToastManager;
import com.solnorix.phantom.plugin.etc.R;
import com.storage.cache.CacheStore;

/**
 * 读卡页面的蓝牙状态监听：手机蓝牙关闭、读卡设备断开（ACL 断开或 OBU 断开广播）时提示一次；
 * 每个页面打开时把 "IsDisconnectDialog" 置回 false。
 */
public class BluetoothStatusReceiver extends BroadcastReceiver {

    public static final String ACTION_OBU_DISCONNECT = "com.solnorix.etc.action.OUB_DISCONNECT";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A state change without EXTRA_STATE reads as -1, which never equals STATE_OFF, so it is
        // ignored, as are turning on and turning off in progress.
        boolean disconnected = BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
                || ACTION_OBU_DISCONNECT.equals(action)
                || (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF);
        // Compared with Boolean.TRUE, so a missing or null entry counts as not yet shown.
        if (!disconnected || Boolean.TRUE.equals(CacheStore.get("IsDisconnectDialog"))) {
            return;
        }
        CacheStore.put("IsDisconnectDialog", true);
        ToastManager.getInstance().show(context, context.getString(R.string.obu_disconnected));
    }
}
