/*
 * Holds the eight states at fixed indices and tracks which one is current. States move the machine
 * with switchTo, which starts the new state, or with setState, which does not. It starts at index
 * 1 when Bluetooth is enabled, otherwise at 0.
 */
package com.syviNo.bleapi.state;

import com.syviNo.bleapi.DataCallback;
import com.syviNo.bleapi.FinishListener;
import com.syviNo.bleapi.gatt.BleGattClient;
import com.syviNo.bleapi.service.GattCallbackProxy;

public class BleStateMachine implements StateMachine {
    private int currentIndex = 0;
    private BleState[] states = new BleState[8];
    private FinishListener connection = null;
    private DataCallback listener;
    private BleGattClient dispatcher;

    public BleStateMachine() {
        // All states share this one BleGattClient, whose callback proxy is given this machine.
        dispatcher = new BleGattClient(new GattCallbackProxy(this));
        states[0] = new BluetoothDisabledState(this, dispatcher);
        states[1] = new DisconnectedState(this, dispatcher);
        states[2] = new ConnectedState(this, dispatcher);
        states[3] = new WriteState(this, dispatcher);
        states[4] = new NotifyWriteState(this, dispatcher);
        states[5] = new IndicationWriteState(this, dispatcher);
        states[6] = new ReadState(this, dispatcher);
        states[7] = new VersionCheckState(this, dispatcher);
        if (dispatcher.isBluetoothEnabled()) {
            currentIndex = 1;
        } else {
            currentIndex = 0;
        }
    }

    @Override
    public void switchTo(int index, Object data) {
        // 查询切换前后的状态描述
        states[currentIndex].describe();
        states[index].describe();

        // 切换状态
        currentIndex = index;

        // 启动新状态
        states[index].start4(data);
    }

    @Override
    public void switchTo(int index) {
        switchTo(index, null);
    }

    @Override
    public void setState(int index) {
        // Changes the current state without calling start4, so the state receives no data.
        currentIndex = index;
    }

    @Override
    public BleState getState() {
        return states[currentIndex];
    }

    @Override
    public int getStateIndex() {
        return currentIndex;
    }

    @Override
    public FinishListener getConnection() {
        return connection;
    }

    @Override
    public DataCallback getListener() {
        return listener;
    }
}
