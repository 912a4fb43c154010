/*
 * Implements BleContext by keeping eight strategies in a fixed array, all sharing one GattClient
 * whose callbacks reach this object through a GattCallbackForwarder. The current index selects the
 * strategy. postEvent and setPhase switch it and run the new strategy's start2, while setStatus
 * only changes the index.
 */
package com.dratetia.bleapi.transfer;

import com.dratetia.bleapi.DataCallback;
import com.dratetia.bleapi.DisconnectCallback;
import com.dratetia.bleapi.ble.GattClient;
import com.dratetia.bleapi.service.GattCallbackForwarder;

public class StateMachine implements BleContext {
    /**
     * Slots 0 to 7 are the state numbers other classes pass to postEvent and setPhase.
     */
    private BleStrategy[] states = new BleStrategy[8];
    private GattClient gattHelper;
    private DataCallback listener;
    private DisconnectCallback errorCallback = null;
    private int currentState = 0;

    public StateMachine() {
        gattHelper = new GattClient(new GattCallbackForwarder(this));
        states[0] = new BtOffState(this, gattHelper);
        states[1] = new ConnectingState(this, gattHelper);
        states[2] = new IdleMode(this, gattHelper);
        states[3] = new NoAckState(this, gattHelper);
        states[4] = new WriteState(this, gattHelper);
        states[5] = new IndicationState(this, gattHelper);
        states[6] = new ChunkSender(this, gattHelper);
        states[7] = new ObuVersionState(this, gattHelper);
        // Starts in state 1 only when the adapter is enabled at construction.
        if (gattHelper.isAdapterEnabled()) {
            currentState = 1;
        } else {
            currentState = 0;
        }
    }

    /**
     * 切换状态，并执行相关操作
     *
     * @param index   目标状态编号
     * @param object  传给目标状态的参数
     */
    @Override
    public void postEvent(int index, Object object) {
        states[currentState].getName();
        states[index].getName();
        // The index changes before start2 runs, so start2 and anything it calls see the new
        // status; an index outside 0-7 throws.
        currentState = index;
        states[currentState].start2(object);
    }

    @Override
    public void setPhase(int index) {
        // Passes a null object, so the target state must not need one; IndicationState and
        // NoAckState read a Session from it.
        postEvent(index, null);

    }

    /**
     * 设置状态
     */
    @Override
    public void setStatus(int phase) {
        // No start2 call, so the target state's fields keep their previous values.
        currentState = phase;
    }

    /**
     * 返回当前状态的业务回调对象实例
     */
    @Override
    public BleStrategy getStrategy() {
        return states[currentState];
    }

    @Override
    public int getStatus() {
        return currentState;
    }

    /**
     * 断开连接回调
     *
     * @param session
     */
    public void setErrorCallback(DisconnectCallback session) {
        this.errorCallback = session;
    }

    /**
     * 获取当前连接的蓝牙设备的回调函数
     */
    @Override
    public DisconnectCallback getSession() {
        return errorCallback;
    }

    @Override
    public DataCallback getResponseHandler() {
        return listener;
    }

    public boolean isGattReady() {
        return gattHelper.isAdapterEnabled();
    }


}
