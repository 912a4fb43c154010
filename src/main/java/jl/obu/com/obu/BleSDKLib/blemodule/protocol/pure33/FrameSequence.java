/*
 * Shared serial counter for outgoing frames; advance steps it and wraps past 8 back to 0, so
 * serials cycle 0 through 8.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure33;

/**
 * 功能： 双三协议中帧序
 */
public class FrameSequence {
    private static FrameSequence INSTANCE = new FrameSequence();

    private int count = 0;

    private FrameSequence() {
    }

    public static FrameSequence getInstance() {
        return INSTANCE;
    }


    public void advance() {
        count++;
        if (count > 8) {
            count = 0;
        }
    }

    public int getCount() {
        return count;
    }
}
