package com.synevik.util;

import java.io.ByteArrayOutputStream;

/**
 * 可追加的字节缓冲
 */
public class BytesBuffer {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public BytesBuffer() {
    }

    public BytesBuffer(byte[] bytes) {
        append(bytes);
    }

    public BytesBuffer append(byte[] bytes) {
        if (bytes != null) {
            out.write(bytes, 0, bytes.length);
        }
        return this;
    }

    public BytesBuffer append(byte[] bytes, int offset, int length) {
        out.write(bytes, offset, length);
        return this;
    }

    public BytesBuffer append(byte b) {
        out.write(b);
        return this;
    }

    public byte[] getValue() {
        return out.toByteArray();
    }

    /**
     * n bytes from offset.
     */
    public byte[] getValueN(int offset, int n) {
        byte[] result = new byte[n];
        System.arraycopy(out.toByteArray(), offset, result, 0, n);
        return result;
    }

    /**
     * The first n bytes.
     */
    public byte[] getValueN(int n) {
        return getValueN(0, n);
    }

    public byte getByteAt(int index) {
        return out.toByteArray()[index];
    }

    public int length() {
        return out.size();
    }
}
