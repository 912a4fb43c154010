/*
 * Holds the outcome of one device command: a success flag, the returned data hex and a message.
 * toString renders them as a brace-wrapped multi-line block.
 */
package com.zalratec.ble;

public class CommandResult {

    public boolean success;
    public String data;
    public String message;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        builder.append("{\n");
        builder.append("  status:"); builder.append(success); builder.append("\n");
        builder.append("  data:"); builder.append(data); builder.append("\n");
        builder.append("  msg:"); builder.append(message); builder.append("\n");
        builder.append("}\n");
        return builder.toString();
    }
}
