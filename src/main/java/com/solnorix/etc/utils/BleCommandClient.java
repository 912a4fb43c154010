/*
 * Sends a request to the device over BLE and waits for its reply. The request is split into
 * checksummed frames of at most 95 payload bytes, and the reply frames are rebuilt from a shared
 * ring buffer. sendCommand admits one caller at a time through the busy flag, and
 * sendCommandWithRetry sends once and resends once on timeout. sendDataFrames hands each frame to
 * the device SDK, while receiveData and receiveFrame parse the bytes that receive() pushes into
 * transport. The result is the reply length, or -1 for bad input or a failed send, -2 when no
 * valid reply arrives in time, and -10 when busy.
 */
package com.solnorix.etc.utils;

import android.util.Log;

import com.lannovio.android_gvbledevicesdk.manage.manager.GVGBIndicationStrategy;
import com.lannovio.android_gvbledevicesdk.manage.manager.ProtoBufProtocol;

/**
 * 传输协议
 */
public class BleCommandClient {
    /**
     * A request must be shorter than this, and a rebuilt reply may not grow past it.
     */
    private static int maxBufferSize = 1200;

    /**
     * Receive buffer for one frame: the marker, four header bytes, the rest of the payload and the
     * checksum take 5 + length bytes, so the payload length can be at most 95.
     */
    private static int headerSize = 100;

    /**
     * Payload bytes per outgoing frame; adding the 5 framing bytes gives at most 100, the size of
     * headerSize.
     */
    private static int frameDataSize = 95;

    /**
     * Time allowed for the first reply frame and for the whole receiveData loop; receiveFrame
     * gives each later frame 1500 ms.
     */
    private static int timeoutMillis = 5000;

    /**
     * receive() appends here and receiveFrame reads from here; sendDataFrames empties it before
     * each send so bytes left from an earlier reply are not parsed as the new one.
     */
    private static RingBuffer transport = new RingBuffer();
    /**
     * Sequence number of the last request sent: 1..15, then wraps to 0; receiveData expects the
     * reply to carry it.
     */
    private static int frameSeq = 0;
    /**
     * Second payload byte of the last complete reply; receiveFrame sets it to -1 first, so it
     * stays -1 after a failed receive.
     */
    public static byte lastCmd = 0;

    // 防止两个线程同时使用，这里加锁
    private static volatile boolean busy = false;

    /**
     * The test and the set run under the class lock so two threads cannot both find busy false;
     * sendCommand clears the flag in its finally block.
     */
    private static synchronized boolean tryAcquire() {
        if (busy) {
            return false;
        }
        busy = true;
        return true;
    }

    public static int sendCommand(byte[] request, int reqLen, byte[] response) {
        int retries = 0;


        // The check runs with retries 0 to 6, so the seventh failed attempt returns -10 after six
        // 100 ms sleeps, about 600 ms in all.
        while (!tryAcquire()){

            if (retries++ > 5) {
                SecureUtils.codec.setStatus(65551, 0);
                ByteLogUtils.writeLog("doCommand:busy, wait 500ms");
                return -10;
            }
            ByteLogUtils.sleep(100);
        }

        try {
            return sendCommandWithRetry(request, reqLen, response);
        } finally {
            // Runs even if sending throws, so the lock is never left held.
            busy = false;
        }
    }


    private static int sendCommandWithRetry(byte[] request, int reqLen, byte[] response) {
        // reqLen must fit inside request and stay below maxBufferSize; failing this returns -1
        // before anything is sent.
        if ((request.length < reqLen) || (reqLen >= maxBufferSize)) {
            SecureUtils.codec.setStatus(65540, 0);
            return -1;
        }

        byte[] frameBuffer = new byte[maxBufferSize];
        int frameLength = 0;

        // At most two attempts; only a -2 timeout resends the whole request, with a new sequence
        // number, while a reply or any other failure leaves the loop.
        for (int i = 0; i < 2; i++) {
            if (!sendDataFrames(request, reqLen)) {
                return -1;
            }

            frameLength = receiveData(frameBuffer);
            if (frameLength != -2) {
                break;
            }

            ByteLogUtils.writeLog("resend command");
        }

        // Failures pass straight through, including -2 after both attempts time out.
        if (frameLength <= 0) {
            return frameLength;
        }

        // The caller's buffer must hold the whole reply, or the reply is dropped with -1.
        if (response.length < frameLength) {
            SecureUtils.codec.setStatus(65540, 0);
            return -1;
        }

        System.arraycopy(frameBuffer, 0, response, 0, frameLength);

        // The success status carries the reply's command byte as 0..255.
        SecureUtils.codec.setStatus(65544, lastCmd & 0xFF);
        return frameLength;
    }

    public static void clearBuffer() {
        transport.reset();
    }

    /**
     * 设备经 AirSync 送来的数据（由设备 SDK 的通知处理交来）写入接收缓冲区
     */
    public static void receive(byte[] data) {
        transport.write(data, 0, data.length);
    }

    /**
     * XOR of bytes 1..len-1, skipping the 0x33 marker at index 0; e.g. 33 01 80 02 AA BB gives
     * 01^80^02^AA^BB = 0x92.
     */
    private static byte computeChecksum(byte[] data, int len) {
        byte checksum = 0;

        for (int i = 1; i < len; i++) {
            checksum = (byte) (checksum ^ data[i]);
        }

        return checksum;
    }

    private static boolean sendDataFrames(byte[] request, int reqLen) {
        clearBuffer();

        if ((reqLen == 0) || (reqLen > maxBufferSize)) {
            SecureUtils.codec.setStatus(65540, 0);

            return false;
        }

        int idx = 0;

        // Number of frames, rounded up: 200 bytes gives 2 and then 3, for frames of 95, 95 and 10
        // bytes.
        int cnt = reqLen / frameDataSize;
        if (reqLen % frameDataSize != 0) {
            cnt++;
        }

        // Starts at 1 after the first send and wraps from 15 to 0, so bit 0x10 is never set.
        frameSeq++;
        if (frameSeq > 15) {
            frameSeq = 0;
        }

        // Each pass builds and sends one frame laid out as 0x33, sequence, remaining count,
        // payload length, payload, checksum.
        while (true) {
            Log.e("buildBleFrame","do");
            int frameLength = (reqLen > frameDataSize) ? frameDataSize : reqLen;

            byte[] frameBuf = new byte[frameLength + 5];
            frameBuf[0] = 0x33; //帧标识
            frameBuf[1] = (byte) frameSeq; //顺序号

            // frames left after this one; the first frame carries the 0x80 flag
            if (idx == 0) {//首包
                // The 7-bit count of frames still to come; for 3 frames the bytes are 0x82, 0x01
                // and 0x00.
                frameBuf[2] = ((byte) ((cnt - idx - 1) & 0x7F | 0x80));
            } else {
                frameBuf[2] = ((byte) ((cnt - idx - 1) & 0x7F));
            }

            frameBuf[3] = ((byte) (frameLength & 0xFF));
            System.arraycopy(request, idx * frameDataSize, frameBuf, 4, frameLength);
            idx++;
            // idx * 95 was this frame's offset in request; reqLen now counts the bytes not yet
            // sent.
            reqLen -= frameLength;

            // The checksum covers the sequence byte through the last payload byte and is stored
            // just after the payload.
            frameBuf[(4 + frameLength)] = computeChecksum(frameBuf, 4 + frameLength);

            Log.e("buildBleFrame","frameBuf："+ByteLogUtils.encodeHex(frameBuf, 0, frameBuf.length));
            ByteLogUtils.writeLog("send frame:" + ByteLogUtils.encodeHex(frameBuf, 0, frameBuf.length));


            // The flag is reset before each send and checked after it; if hasRecvDataReq() reports
            // true while bytes remain, the rest is not sent and true is returned so the caller
            // goes on to read.
            ProtoBufProtocol.setRecvDataReqFlag();
            // A failed SDK send returns false without setting a status, and sendCommandWithRetry
            // turns that into -1.
            if (!GVGBIndicationStrategy.getInstance().sendBytes(ProtoBufProtocol.buildDataFrame(frameBuf))) {
                return false;
            }

            if ((reqLen > 0) && (ProtoBufProtocol.hasRecvDataReq())) {
                return true;
            }

            // A 50 ms pause follows every frame, including the last.
            ByteLogUtils.sleep(50);
            if (reqLen <= 0) {
                break;
            }
        }

        return true;
    }

    /**
     * Calls receiveFrame repeatedly within a 5000 ms window. A positive length or a -2 returns at
     * once; -3 or 0 are dropped and parsing resumes at the next 0x33 marker.
     */
    public static int receiveData(byte[] response) {
        int to = timeoutMillis;
        // The expected sequence is the one sendDataFrames just used, so this must follow a send.
        int seq = frameSeq;
        long start = System.currentTimeMillis();

        do {
            int len = receiveFrame((byte) seq, response);
            if (len > 0) {
                return len;
            }

            if (len == -2) {
                return len;
            }
        } while (System.currentTimeMillis() - start <= to);

        SecureUtils.codec.setStatus(65538, 0);

        return -2;
    }

    private static int readTransport(byte[] buffer, int offset, int len) {
        return transport.read(buffer, offset, len);
    }

    private static int bytesAvailable() {
        return transport.getAvailable();
    }

    /**
     * Rebuilds one reply into response and returns its length. Bytes before a 0x33 marker are read
     * and discarded one at a time.
     */
    public static int receiveFrame(byte seq, byte[] response) {
        byte statusCode = 0;
        int errorCode = 0;
        // errorCode holds the current frame's payload length, bytes counts what is filled in
        // response, lastSeq is the previous frame's remaining count, and statusCode turns 1 once a
        // first frame is seen.
        int lastSeq = 0;
        int bytes = 0;
        byte error = 0;
        byte[] frameHeader = new byte[headerSize];
        int to = timeoutMillis;
        long start = System.currentTimeMillis();

        lastCmd = -1;

        while (true) {
            if (readTransport(frameHeader, 0, 1) > 0) {
                if (frameHeader[0] == 51) {
                    // Waits in 30 ms steps for the four bytes after the marker, giving up with -2
                    // once the current window has passed.
                    while (bytesAvailable() < 4) {
                        ByteLogUtils.sleep(30);
                        if (System.currentTimeMillis() - start <= to) {
                            continue;
                        }

                        SecureUtils.codec.setStatus(65538, 0);
                        return -2;
                    }

                    // Fills indices 1..4 with sequence, count byte, length, and the first payload
                    // byte (or the checksum when length is 0).
                    if (4 != readTransport(frameHeader, 1, 4)) {
                        SecureUtils.codec.setStatus(65548, 0);
                        return -3;
                    }

                    errorCode = frameHeader[3] & 0xFF;
                    // Rejects lengths above 95; e.g. 96 needs 101 bytes, one more than the buffer
                    // holds.
                    if (5 + errorCode > frameHeader.length) {
                        SecureUtils.codec.setStatus(65548, 0);
                        return -3;
                    }
                    // After the remaining length bytes arrive, the payload fills 4..3+len and the
                    // checksum sits at 4+len.
                    while (bytesAvailable() < errorCode) {
                        ByteLogUtils.sleep(30);
                        if (System.currentTimeMillis() - start > to) {
                            SecureUtils.codec.setStatus(65538, 0);
                            return -2;
                        }
                    }

                    if (errorCode != readTransport(frameHeader, 5, errorCode)) {
                        SecureUtils.codec.setStatus(65548, 0);
                        return -3;
                    }

                    ByteLogUtils.writeLog("recv frame:" + ByteLogUtils.encodeHex(frameHeader, 0, 4 + errorCode));

                    byte checkXor = computeChecksum(frameHeader, 4 + errorCode);
                    if (frameHeader[(4 + errorCode)] != checkXor) {
                        SecureUtils.codec.setStatus(65549, 0);
                        ByteLogUtils.writeLog("receive checksum err:(" + (int) checkXor + "," + (int) frameHeader[(4 + errorCode)] + ")");
                        return -3;
                    }

                    int cseq = frameHeader[2] & 0x7F;
                    // A frame with 0x80 set restarts the rebuild, dropping any partial reply
                    // gathered before it.
                    if ((frameHeader[2] & 0x80) == 128) {
                        lastSeq = frameHeader[2] & 0x7F;
                        error = 0;
                        bytes = 0;
                        statusCode = 1;
                    } else {
                        // Otherwise the count must be one below the previous frame's. An equal
                        // count is a repeat that is skipped, and any other gap fails with -3;
                        // counts 2,1,1,0 keep the second 1 out. When lastSeq is 0, error keeps its
                        // earlier value.
                        if (lastSeq != 0) {
                            if (lastSeq == cseq) {
                                error = 1;
                            } else if (lastSeq == cseq + 1) {
                                error = 0;
                            } else {
                                error = 2;
                            }
                        }
                        lastSeq = cseq;
                    }

                    if (error == 0) {
                        // Guards both the 1200-byte cap and the caller's buffer before copying.
                        if (bytes + errorCode > maxBufferSize || bytes + errorCode > response.length) {
                            SecureUtils.codec.setStatus(65548, 0);
                            return -3;
                        }

                        System.arraycopy(frameHeader, 4, response, bytes, errorCode);
                        bytes += errorCode;
                    } else if (error == 2) {
                        SecureUtils.codec.setStatus(65548, 0);
                        return -3;
                    }

                    ByteLogUtils.sleep(30);

                    // Each accepted frame restarts the clock, and every later frame gets only 1500
                    // ms.
                    start = System.currentTimeMillis();
                    to = 1500;

                    // A remaining count of 0 marks the last frame.
                    if (cseq == 0) {
                        break;
                    }
                }
            } else {
                // The buffer is empty, so poll again after 100 ms.
                ByteLogUtils.sleep(100);
            }

            if (System.currentTimeMillis() - start > to) {
                SecureUtils.codec.setStatus(65538, 0);
                return -2;
            }
        }

        // A reply that finished without ever seeing a first frame is rejected.
        if (statusCode == 0) {
            SecureUtils.codec.setStatus(65548, 0);
            return -3;
        }

        // Uses the last frame's sequence byte: it must equal the sent number unless bit 0x10 is
        // set.
        if (((frameHeader[1] & 0x10) != 16) && (seq != frameHeader[1])) {
            SecureUtils.codec.setStatus(65548, 0);
            return -3;
        }

        lastCmd = response[1];
        ByteLogUtils.writeLog("recv data:" + ByteLogUtils.encodeHex(response, 0, bytes));

        return bytes;
    }

    /**
     * Sends a query command and returns the reply data as a hex string, or null on any failure.
     */
    public static String queryText(boolean isTdw, byte[] sql) {
        byte[] request = new byte[maxBufferSize];
        byte[] response = new byte[maxBufferSize];

        // Header is 0xA3, the flag byte, then the sql length low byte first: 300 bytes gives 0x2C
        // 0x01. sql longer than 1196 bytes throws from arraycopy, and exactly 1196 makes reqLen
        // 1200, which is rejected and gives null.
        request[0] = -93;
        request[1] = isTdw ? (byte) 1 : (byte) 0;
        request[2] = ((byte) (sql.length & 0xFF));
        request[3] = ((byte) (sql.length >> 8 & 0xFF));

        System.arraycopy(sql, 0, request, 4, sql.length);

        int reqLen = sendCommand(request, 4 + sql.length, response);
        if (reqLen <= 0) {
            return null;
        }

        // Accepts only replies starting 0xB3 whose second byte is 0x00 or 0xCF (signed -77 and
        // -49).
        if (response[0] != -77) {
            return null;
        }

        if ((response[1] != 0) && (response[1] != -49)) {
            return null;
        }

        // Data length is little-endian in bytes 3..4, with the sign-extended high byte masked:
        // 0x10, 0x01 gives 272. Zero gives null.
        int len = response[3] & 0xFF | response[4] << 8 & 0xFF00;
        if (len == 0) {
            return null;
        }

        return ByteLogUtils.encodeHex(response, 5, len);
    }
}
