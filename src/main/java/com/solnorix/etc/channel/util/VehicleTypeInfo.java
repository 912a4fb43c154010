/*
 * Holds one default twice, as hex text "0b" and as int 0x0b, set independently.
 */
package com.solnorix.etc.channel.util;

import java.io.Serializable;

public class VehicleTypeInfo implements Serializable {
    public String veTypeString = "0b";
    public int veTypeInt = 0x0b;
}
