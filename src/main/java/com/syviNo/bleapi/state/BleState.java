/*
 * Contract each state implements: start with parameters, reset, and describe itself.
 */
package com.syviNo.bleapi.state;

public interface BleState {

    void start4(Object params);

    void reset();

    String describe();
}
