package com.syviNo.bleapi.frame;

/**
 * onData takes raw incoming bytes; Callback is what FrameAssembler uses to hand out reassembled
 * messages.
 */
public interface PacketListener {
    void onData(byte[] bytes);

    interface Callback {
        void onData(byte[] data);
    }
}
