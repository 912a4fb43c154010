/*
 * Listener with one no-argument method, so the implementer is not told why the link dropped.
 */
package etc.obu.service;

/**
 * 蓝牙连接断开通知（在主线程回调）
 */
public interface OnBleConnectedChanged {
    void onDisConnected();
}
