/*
 * Fixed-layout frames for a command channel. The builders put a marker byte first and a
 * little-endian 16-bit length before the data, and the parsers check the marker and then fill
 * fields as far as the input reaches. A parser returns null for null, empty, one-byte or
 * wrong-marker input. A longer input yields an object whose length or data may still be null when
 * the input is too short for them.
 */
package com.bluetooth.protocol;

public class Packet {

    /**
     * Serialises to the single byte 0x80, with no length or data.
     */
    public static class PingFrame {
        public byte[] toBytes() {
            return new byte[]{-128};
        }
    }

    public static class CommandFrame {
        public byte cmd;
        public byte[] data;
        public byte[] length;

        private CommandFrame() {
        }

        /**
         * The length is stored low byte first, and only the low 16 bits of data.length are kept,
         * so a 70000-byte array records 4464.
         */
        public CommandFrame(byte cmd, byte[] data) {
            this.cmd = cmd;
            this.length = new byte[2];
            this.length[0] = (byte) (data.length & 255);
            this.length[1] = (byte) ((65280 & data.length) >> 8);
            this.data = data;
        }

        /**
         * The layout is [0x82, cmd, length low, length high, data…]. For example, cmd 5 with data
         * {1, 2} gives {0x82, 5, 2, 0, 1, 2}.
         */
        public byte[] toBytes() {
            byte[] protocol = new byte[4 + data.length];
            int i = 0 + 1;
            protocol[0] = -126;
            int i2 = i + 1;
            protocol[i] = this.cmd;
            protocol[i2] = length[0];
            protocol[i2 + 1] = length[1];
            System.arraycopy(data, 0, protocol, 4, data.length);
            return protocol;
        }
    }

    public static class DataFrame {
        public byte[] data;
        public byte[] length;

        private DataFrame() {
        }

        public DataFrame(byte[] data) {
            this.length = new byte[2];
            this.length[0] = (byte) (data.length & 255);
            this.length[1] = (byte) ((65280 & data.length) >> 8);
            this.data = data;
        }

        /**
         * The layout matches CommandFrame without the command byte: [0x81, length low, length
         * high, data…].
         */
        public byte[] toBytes() {
            byte[] protocol = new byte[data.length + 3];
            int i = 0 + 1;
            protocol[0] = -127;
            protocol[i] = length[0];
            protocol[i + 1] = length[1];
            System.arraycopy(data, 0, protocol, 3, data.length);
            return protocol;
        }
    }

    public static class ResponseFrame {
        public byte cmd;
        public byte[] data;
        public byte ret;
        public byte[] length = null;

        private ResponseFrame() {
        }

        /**
         * Parses [0x92, ret, cmd, length low, length high, data…]. For {0x92, 0, 7, 2, 0, 9, 9, 4}
         * the length is 2, data is {9, 9}, and the trailing byte is ignored.
         */
        public static ResponseFrame parse(byte[] protocol) {
            if (protocol == null || protocol.length == 0) {
                return null;
            }
            if (-110 == protocol[0]) {
                ResponseFrame o = new ResponseFrame();
                if (protocol.length >= 2) {
                    o.ret = protocol[1];
                    if (protocol.length >= 3) {
                        o.cmd = protocol[2];
                        if (protocol.length >= 5) {
                            o.length = new byte[2];
                            o.length[0] = protocol[3];
                            o.length[1] = protocol[4];
                            int length = (o.length[0] & 255) + ((o.length[1] << 8) & 65280);
                            // When fewer bytes follow than the length claims, data is left null
                            // rather than holding a partial payload.
                            if (protocol.length >= length + 5) {
                                o.data = new byte[length];
                                System.arraycopy(protocol, 5, o.data, 0, length);
                            }
                        }
                    }
                    return o;
                }
                return null;
            }
            return null;
        }
    }

    public static class ReplyFrame {
        public byte code;
        public byte[] data;
        public byte[] length = null;

        private ReplyFrame() {
        }

        /**
         * Parses [0x91, code, length low, length high, data…], with the same partial-fill rules as
         * ResponseFrame.parse.
         */
        public static ReplyFrame parse(byte[] protocol) {
            if (protocol == null || protocol.length == 0) {
                return null;
            }
            if (-111 == protocol[0]) {
                ReplyFrame o = new ReplyFrame();
                if (protocol.length >= 2) {
                    o.code = protocol[1];
                    if (protocol.length >= 4) {
                        o.length = new byte[2];
                        o.length[0] = protocol[2];
                        o.length[1] = protocol[3];
                        int length = (o.length[0] & 255) + ((o.length[1] << 8) & 65280);
                        if (protocol.length >= length + 4) {
                            o.data = new byte[length];
                            System.arraycopy(protocol, 4, o.data, 0, length);
                        }
                    }
                    return o;
                }
                return null;
            }
            return null;
        }
    }

    public static class AckFrame {
        public byte status;
        public byte[] data;
        public byte[] length = null;

        private AckFrame() {
        }

        /**
         * Parses [0x90, status, length low, length high, data…]. An input of {0x90, 1} returns an
         * object with status 1 and null length and data.
         */
        public static AckFrame parse(byte[] protocol) {
            if (protocol == null || protocol.length == 0) {
                return null;
            }
            if (-112 == protocol[0]) {
                AckFrame o = new AckFrame();
                if (protocol.length >= 2) {
                    o.status = protocol[1];
                    if (protocol.length >= 4) {
                        o.length = new byte[2];
                        o.length[0] = protocol[2];
                        o.length[1] = protocol[3];
                        int length = (o.length[0] & 255) + ((o.length[1] << 8) & 65280);
                        if (protocol.length >= length + 4) {
                            o.data = new byte[length];
                            System.arraycopy(protocol, 4, o.data, 0, length);
                        }
                    }
                    return o;
                }
                return null;
            }
            return null;
        }
    }
}
