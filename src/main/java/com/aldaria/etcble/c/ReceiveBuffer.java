/*
 * BlockTable's layout without the ready flag: status, key, ten blocks, tail.
 */
package com.aldaria.etcble.c;

public class ReceiveBuffer {
    public byte status = 0;
    public byte[] key = new byte[10];
    public byte[][] blocks = new byte[10][512];
    public byte[] tail = new byte[64];
}
