package com.galnoRia.bleapi.framing;

/**
 * Processes incoming frames and notifies payload listeners.
 *
 * FrameHandler 接收到帧后在此只定义回调接口，具体解析委派给实现类。
 */
public interface FrameHandler {
    /**
     * Receives a decoded frame and triggers reassembly as needed.
     * 接收解码后的帧数据并进行重组或回调。
     */
    void onFrame(byte[] data);

    /**
     * Callback for completed payload packets.
     *
     * 当载荷完整组装后通过该接口回调给外部。
     */
    interface PayloadCallback {
        /**
         * Notifies the caller with the assembled payload bytes.
         * 返回组装完成的载荷。
         */
        void onPayload(byte[] payload);
    }
}
