/*
 * Plain data holders for fixed-layout byte frames. Each nested class only declares public byte
 * arrays whose lengths are fixed when the object is built, and none has methods, so callers fill
 * and read a frame by writing into these arrays in place. The nested classes match those in
 * com.aldaria.etcble.protocol.Frames field for field, but they are distinct types, so an instance
 * of one can't be passed where the other is expected.
 */
package com.aldaria.etcble.hcb.protocol;

public class FrameTypes {
    /**
     * Field lengths add up to 30 bytes: 2 + 10 + 4 × 4 + 2.
     */
    public static class Record {
        public byte[] cmd = new byte[2];
        public byte[] header = new byte[10];
        public byte[] t1 = new byte[4];
        public byte[] t2 = new byte[4];
        public byte[] t3 = new byte[4];
        public byte[] t4 = new byte[4];
        public byte[] crc = new byte[2];
    }

    /**
     * Field lengths add up to 44 bytes: two 16-byte arrays plus 2, 6 and 4.
     */
    public static class Credentials {
        public byte[] key = new byte[16];
        public byte[] iv = new byte[16];
        public byte[] version = new byte[2];
        public byte[] mac = new byte[6];
        public byte[] serial = new byte[4];
    }

    /**
     * Field lengths add up to 38 bytes: 2 + 4 + 2 + 2 + 8 + 12 + 2 + 4 + 2.
     */
    public static class PacketFields {
        public byte[] cmd = new byte[2];
        public byte[] seq = new byte[4];
        public byte[] len = new byte[2];
        public byte[] flags = new byte[2];
        public byte[] timestamp = new byte[8];
        public byte[] reserved = new byte[12];
        public byte[] crc = new byte[2];
        public byte[] deviceId = new byte[4];
        public byte[] status = new byte[2];
    }

    /**
     * Field lengths add up to 48 bytes.
     */
    public static class Message {
        public byte[] serial = new byte[8];
        public byte[] flags = new byte[2];
        public byte[] payload = new byte[10];
        public byte[] time1 = new byte[4];
        public byte[] time2 = new byte[4];
        public byte[] data = new byte[12];
        public byte[] crc = new byte[2];
        public byte[] seq = new byte[4];
        public byte[] tail = new byte[2];
    }

    public static class ShortTag {
        public byte[] code = new byte[2];
    }

    public static class KeyBlock {
        public byte[] keyA = new byte[8];
        public byte[] keyB = new byte[8];
        public byte[] nonceA = new byte[4];
        public byte[] nonceB = new byte[4];
        public byte[] checksum = new byte[2];
    }

    public static class ShortHeader {
        public byte[] type = new byte[2];
        public byte[] data = new byte[4];
    }

    public static class Tag2 {
        public byte[] code = new byte[2];
    }

    /**
     * Here len and flags are 3 bytes each and crc is 4, unlike the 2-byte crc in Record and
     * Message; the total is 24 bytes.
     */
    public static class Frame3 {
        public byte[] cmd = new byte[2];
        public byte[] status = new byte[2];
        public byte[] len = new byte[3];
        public byte[] time = new byte[4];
        public byte[] deviceId = new byte[6];
        public byte[] crc = new byte[4];
        public byte[] flags = new byte[3];
    }

    /**
     * Field lengths add up to 38 bytes, with a 9-byte deviceId.
     */
    public static class Frame2 {
        public byte[] cmd = new byte[2];
        public byte[] status = new byte[2];
        public byte[] len = new byte[2];
        public byte[] time = new byte[4];
        public byte[] deviceId = new byte[9];
        public byte[] flags = new byte[3];
        public byte[] payload = new byte[12];
        public byte[] crc = new byte[4];
    }

    public static class Record52 {
        public byte[] id = new byte[2];
        public byte[] info = new byte[20];
        public byte[] signature = new byte[32];
    }

    public static class Block512 {
        public byte[] data = new byte[512];
    }

    public static class Block256 {
        public byte[] data = new byte[256];
    }

    /**
     * Each instance allocates its ten 512-byte chunk rows up front, 5120 bytes, plus a 10-byte
     * header and a 64-byte payload. The rows are separate arrays, so one can be replaced without
     * touching the others; checked starts false.
     */
    public static class CheckedChunkBuffer {
        public byte flag = 0;
        public byte[] header = new byte[10];
        public byte[][] chunks = new byte[10][512];
        public boolean checked  = false;
        public byte[] payload = new byte[64];
    }

    public static class ChunkBuffer {
        public byte flag = 0;
        public byte[] header = new byte[10];
        public byte[][] chunks = new byte[10][512];
        public byte[] payload = new byte[64];
    }

    public static class Digest16 {
        public byte[] digest = new byte[16];
    }

    public static class Pair6 {
        public byte[] code = new byte[2];
        public byte[] value = new byte[4];
    }

    /**
     * data is 1400 bytes, the same size as Globals.rxBuffer. length is a separate int that starts
     * at 0, and nothing here ties it to data.length.
     */
    public static class Packet {
        public byte[] data = new byte[1400];
        public int length;
        public byte kind;
        public byte flags;
        public byte status;
    }
}
