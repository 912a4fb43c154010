package com.syviNo.bleapi.frame;

/**
 * onData takes raw incoming bytes; Callback2 is what FrameAssembler uses to hand out reassembled
 * messages.
 */
public interface PacketListener {
    void onData(byte[] bytes);

    interface Callback2 {
        void onData(byte[] data);
    }
}
