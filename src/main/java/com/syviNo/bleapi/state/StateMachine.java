/*
 * Contract for the owner that switches states by index, optionally passing start parameters, and
 * exposes connection and data listeners.
 */
package com.syviNo.bleapi.state;

import com.syviNo.bleapi.DataCallback;
import com.syviNo.bleapi.FinishListener;

public interface StateMachine {

    BleState getState();

    void switchTo(int index);

    void switchTo(int index, Object params);

    int getStateIndex();

    void setState(int index);

    FinishListener getConnection();

    DataCallback getListener();
}
