/*
 * Groups fixed-size byte-array holders for protocol messages as public static nested classes. Each
 * constructor or field initializer allocates every array at a fixed width. A new instance
 * therefore always has non-null, zero-filled arrays of those sizes. Nothing here parses, checks or
 * converts content.
 */
package com.aldaria.lw.etc.a;

import java.lang.reflect.Array;

/** 协议报文数据结构 **/
public class Messages {
    /**
     * Seven arrays of 2, 10, 4, 4, 4, 4 and 2 bytes, 30 bytes in all.
     */
    public static class ConfigRecord {
        public byte[] end;
        public byte[] extra;
        public byte[] head;
        public byte[] limit;
        public byte[] name;
        public byte[] start;
        public byte[] tail;

        public ConfigRecord() {
            this.head = new byte[2];
            this.name = new byte[10];
            this.start = new byte[4];
            this.end = new byte[4];
            this.limit = new byte[4];
            this.extra = new byte[4];
            this.tail = new byte[2];
        }
    }

    /**
     * Arrays of 8, 8, 4, 4 and 2 bytes, 26 bytes in all.
     */
    public static class AuthRecord {
        public byte[] challenge;
        public byte[] flags;
        public byte[] response;
        public byte[] sessionKey;
        public byte[] timestamp;

        public AuthRecord() {
            this.challenge = new byte[8];
            this.response = new byte[8];
            this.sessionKey = new byte[4];
            this.timestamp = new byte[4];
            this.flags = new byte[2];
        }
    }

    /**
     * One zero-filled 512-byte buffer.
     */
    public static class DataBlock {
        public byte[] data = new byte[512];
    }

    /**
     * Nine arrays of 2, 4, 2, 2, 8, 12, 2, 4 and 2 bytes, 38 bytes in all.
     */
    public static class ExtendedRecord {
        public byte[] checksum;
        public byte[] header;
        public byte[] payload;
        public byte[] sequence;
        public byte[] serial;
        public byte[] status;
        public byte[] tail;
        public byte[] type;
        public byte[] vehicleId;

        public ExtendedRecord() {
            this.header = new byte[2];
            this.sequence = new byte[4];
            this.status = new byte[2];
            this.type = new byte[2];
            this.vehicleId = new byte[8];
            this.payload = new byte[12];
            this.checksum = new byte[2];
            this.serial = new byte[4];
            this.tail = new byte[2];
        }
    }

    /**
     * Ten 512-byte entry slots (5120 bytes), a 10-byte index and a 64-byte extra area. count
     * starts at 0 and enabled starts as false.
     */
    public static class FlaggedRecord {
        public byte[][] entries;
        public byte[] extra;
        public byte[] index;
        public boolean enabled;
        public byte count = ((byte)0);

        public FlaggedRecord() {
            this.index = new byte[10];
            // Array.newInstance with dimensions {10, 512} builds the same rectangular array as new
            // byte[10][512].
            this.entries = (byte[][])Array.newInstance(byte.class, new int[]{10, 512});
            this.enabled = false;
            this.extra = new byte[64];
        }
    }

    /**
     * Eight arrays of 2, 2, 2, 4, 9, 3, 12 and 4 bytes, 38 bytes in all.
     */
    public static class InitRecord {
        public byte[] capability;
        public byte[] deviceId;
        public byte[] mode;
        public byte[] random;
        public byte[] reserved;
        public byte[] sequence;
        public byte[] timeStamp;
        public byte[] version;

        public InitRecord() {
            this.version = new byte[2];
            this.mode = new byte[2];
            this.capability = new byte[2];
            this.sequence = new byte[4];
            this.deviceId = new byte[9];
            this.reserved = new byte[3];
            this.random = new byte[12];
            this.timeStamp = new byte[4];
        }
    }

    /**
     * A single 16-byte key array.
     */
    public static class KeyRecord {
        public byte[] key;

        public KeyRecord() {
            this.key = new byte[16];
        }
    }

    /**
     * Nine arrays of 8, 2, 10, 4, 4, 12, 2, 4 and 2 bytes, 48 bytes in all.
     */
    public static class LargeRecord {
        public byte[] code;
        public byte[] crc;
        public byte[] end;
        public byte[] head;
        public byte[] payload;
        public byte[] plate;
        public byte[] start;
        public byte[] tail;
        public byte[] timestamp;

        public LargeRecord() {
            this.timestamp = new byte[8];
            this.head = new byte[2];
            this.plate = new byte[10];
            this.start = new byte[4];
            this.end = new byte[4];
            this.payload = new byte[12];
            this.code = new byte[2];
            this.crc = new byte[4];
            this.tail = new byte[2];
        }
    }

    /**
     * A 2-byte head and a 4-byte body, the same layout as ShortRecord.
     */
    public static class PairRecord {
        public byte[] body;
        public byte[] head;

        public PairRecord() {
            this.head = new byte[2];
            this.body = new byte[4];
        }
    }

    public static class Block256 {
        public byte[] bytes = new byte[256];
    }

    /**
     * Arrays of 2, 32 and 20 bytes, 54 bytes in all.
     */
    public static class ResponseRecord {
        public byte[] code = new byte[2];
        public byte[] detail = new byte[32];
        public byte[] info = new byte[20];
    }

    public static class ShortRecord {
        public byte[] body;
        public byte[] head;

        public ShortRecord() {
            this.head = new byte[2];
            this.body = new byte[4];
        }
    }

    /**
     * Seven arrays of 2, 2, 3, 4, 6, 4 and 3 bytes, 24 bytes in all.
     */
    public static class StatusRecord {
        public byte[] code;
        public byte[] extra;
        public byte[] flags;
        public byte[] level;
        public byte[] plate;
        public byte[] reserved;
        public byte[] timestamp;

        public StatusRecord() {
            this.code = new byte[2];
            this.flags = new byte[2];
            this.reserved = new byte[3];
            this.timestamp = new byte[4];
            this.plate = new byte[6];
            this.level = new byte[4];
            this.extra = new byte[3];
        }
    }

    /**
     * Only a 2-byte code, the same shape as CodeRecord.
     */
    public static class TinyRecord {
        public byte[] code = new byte[2];
    }

    /**
     * Same ten 512-byte slots, 10-byte index and 64-byte extra area as FlaggedRecord, without the
     * enabled flag.
     */
    public static class VariableRecord {
        public byte[][] entries;
        public byte[] extra;
        public byte[] index;
        public byte count = ((byte)0);

        public VariableRecord() {
            this.index = new byte[10];
            this.entries = (byte[][])Array.newInstance(byte.class, new int[]{10, 512});
            this.extra = new byte[64];
        }
    }

    /**
     * Two 16-byte arrays, code, extra and tail arrays of 2, 6 and 4 bytes, and one flag byte: 45
     * bytes in all.
     */
    public static class KeyPairRecord {
        public byte flag;
        public byte[] first = new byte[16];
        public byte[] second = new byte[16];
        public byte[] code = new byte[2];
        public byte[] extra = new byte[6];
        public byte[] tail = new byte[4];
    }

    public static class CodeRecord {
        public byte[] code = new byte[2];
    }

    /**
     * Same 1400-byte data area as PacketBuffer, with extra flag and status bytes.
     */
    public static class PacketRecord {
        public byte type;
        public byte flag;
        public byte status;
        public int length;
        public byte[] data = new byte[1400];
    }

    /** 设备信息：版本、电量、序列号、蓝牙地址、MAC */
    public static class SignatureRecord {
        /**
         * Arrays of 2, 8, 6 and 4 bytes plus the battery byte make 21 bytes.
         */
        public byte[] version = new byte[2];
        public byte battery;
        public byte[] serialNo = new byte[8];
        public byte[] address = new byte[6];
        public byte[] mac = new byte[4];
    }

}
