/*
 * Empty class with no fields or methods; instances carry no state.
 */
package com.syviNo.bluetoothstatusapi.a;

public class StatusHolder {

}
