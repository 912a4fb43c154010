/*
 * Empty interface with no methods; implementing it adds no obligations.
 */
package com.syviNo.bluetoothstatusapi.a;

public interface StatusCallback {
}
