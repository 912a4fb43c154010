/*
 * Mutable holder for a single byte value, with no behavior.
 */
package com.a.c.ble;

public class Code {
    public byte code;
}
