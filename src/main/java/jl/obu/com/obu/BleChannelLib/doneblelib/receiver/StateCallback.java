/*
 * Single hook invoked once the Bluetooth adapter is known to be on.
 */
package jl.obu.com.obu.BleChannelLib.doneblelib.receiver;

public  interface StateCallback {
    void onEnabled();
}
