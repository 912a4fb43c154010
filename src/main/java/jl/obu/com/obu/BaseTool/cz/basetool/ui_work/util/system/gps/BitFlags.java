/*
 * Static bit set in which set stores a yes/no value in bit 1: any non-zero value sets it (flags |=
 * 2), and zero clears it.
 */
package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.system.gps;

public class BitFlags {

    private static int flags;

    public static void set(int value) {

        setBit(value, 1);
    }

    private static void setBit(int value, int id) {

        if (value == 0) {
            flags &= ~(1 << id);

        } else if (value != 0) {
            flags |= (1 << id);
        }
    }

}
