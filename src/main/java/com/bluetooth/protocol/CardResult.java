/*
 * Holds one command outcome: status code, message, raw bytes, decoded strings.
 */
package com.bluetooth.protocol;

public class CardResult {
    public int code;
    public String message;
    public byte[] data;
    public String[] values;
}
