/*
 * Plain pair of a type byte and a data array, with no behavior.
 */
package com.a.c.ble;

public class Record {
    public byte type;
    public byte[] data;
}
