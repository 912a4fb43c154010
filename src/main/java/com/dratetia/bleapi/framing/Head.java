/*
 * Parsed packet header: kind and group as hex text, the rest as numbers.
 */
package com.dratetia.bleapi.framing;

public class Head {
    public String kind;
    public String group;
    public int length;
    public int index;
    public int reserved;

    Head() {
    }
}
