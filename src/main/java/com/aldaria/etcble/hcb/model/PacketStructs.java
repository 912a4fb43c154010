/*
 * Groups fixed-size byte layouts as static nested classes whose array fields are allocated at
 * their declared lengths and zero-filled when an instance is created. None of the classes has
 * methods, and the array lengths are the only record of each field's width. Fields are public and
 * non-final, so callers can write into the arrays or replace them outright. BleBuffers keeps one
 * shared instance of every class here.
 */
package com.aldaria.etcble.hcb.model;

public class PacketStructs {

    /**
     * The field widths add up to 44 bytes: 16 + 16 + 2 + 6 + 4.
     */
    public static class AuthInfo {
        public byte[] challenge = new byte[16];
        public byte[] response = new byte[16];
        public byte[] code = new byte[2];
        public byte[] address = new byte[6];
        public byte[] nonce = new byte[4];
    }

    /**
     * The field widths total 38 bytes, of which the last 2 are crc: 2 + 4 + 2 + 2 + 8 + 12 + 2 + 4
     * + 2.
     */
    public static class ConfigBlock {
        public byte[] version = new byte[2];
        public byte[] time = new byte[4];
        public byte[] type = new byte[2];
        public byte[] length = new byte[2];
        public byte[] mac = new byte[8];
        public byte[] plate = new byte[12];
        public byte[] sequence = new byte[2];
        public byte[] reserved = new byte[4];
        public byte[] crc = new byte[2];
    }

    public static class DataChunk {
        public byte[] data = new byte[512];
    }

    /**
     * 26 bytes in all: 8 + 8 + 4 + 4 + 2.
     */
    public static class DeviceInfo {
        public byte[] deviceId = new byte[8];
        public byte[] serial = new byte[8];
        public byte[] timestamp = new byte[4];
        public byte[] checksum = new byte[4];
        public byte[] flags = new byte[2];
    }

    /**
     * 48 bytes in all; plate here is 10 bytes wide, while ConfigBlock and VehicleInfo give plate
     * 12 bytes.
     */
    public static class EquipInfo {
        public byte[] obuId = new byte[8];
        public byte[] type = new byte[2];
        public byte[] plate = new byte[10];
        public byte[] time = new byte[4];
        public byte[] amount = new byte[4];
        public byte[] cardId = new byte[12];
        public byte[] status = new byte[2];
        public byte[] balance = new byte[4];
        public byte[] crc = new byte[2];
    }

    public static class ErrorCode {
        public byte[] code = new byte[2];
    }

    /**
     * length is a separate int that is not derived from payload, which holds 1400 bytes, the same
     * capacity as BleBuffers.rawBuffer.
     */
    public static class Frame {
        public byte type;
        public byte flag;
        public byte status;
        public int length;
        public byte[] payload = new byte[1400];
    }

    public static class KeyBlock {
        public byte[] keyData = new byte[256];
    }

    /**
     * 30 bytes in all: 2 + 10 + 4 + 4 + 4 + 4 + 2.
     */
    public static class ObuInfo {
        public byte[] head = new byte[2];
        public byte[] vehicleId = new byte[10];
        public byte[] startTime = new byte[4];
        public byte[] endTime = new byte[4];
        public byte[] amount = new byte[4];
        public byte[] balance = new byte[4];
        public byte[] status = new byte[2];
    }

    /**
     * PacketHead and ResponseHead share the same 2 + 4 byte layout and differ only in the name of
     * their second field.
     */
    public static class PacketHead {
        public byte[] type = new byte[2];
        public byte[] payload = new byte[4];
    }

    public static class ResponseHead {
        public byte[] type = new byte[2];
        public byte[] length = new byte[4];
    }

    /**
     * 54 bytes in all: a 2-byte head, a 20-byte hash and a 32-byte signature.
     */
    public static class SignedData {
        public byte[] head = new byte[2];
        public byte[] hash = new byte[20];
        public byte[] signature = new byte[32];
    }

    public static class StatusWord {
        public byte[] code = new byte[2];
    }

    /**
     * 24 bytes in all: 2 + 2 + 3 + 4 + 6 + 4 + 3.
     */
    public static class TimeInfo {
        public byte[] head = new byte[2];
        public byte[] version = new byte[2];
        public byte[] date = new byte[3];
        public byte[] time = new byte[4];
        public byte[] mac = new byte[6];
        public byte[] counter = new byte[4];
        public byte[] reserved = new byte[3];
    }

    /**
     * 38 bytes in all: 2 + 2 + 2 + 4 + 9 + 3 + 12 + 4.
     */
    public static class VehicleInfo {
        public byte[] id = new byte[2];
        public byte[] version = new byte[2];
        public byte[] flags = new byte[2];
        public byte[] time = new byte[4];
        public byte[] vin = new byte[9];
        public byte[] region = new byte[3];
        public byte[] plate = new byte[12];
        public byte[] reserved = new byte[4];
    }

    public static class Token {
        public byte[] key = new byte[16];
    }

    /**
     * Each instance allocates 10 blocks of 512 bytes, 5120 bytes in all, when it is built; status
     * starts at 0 and complete starts at false.
     */
    public static class FileStatus {
        public byte status = 0;
        public byte[] name = new byte[10];
        public byte[][] blocks = new byte[10][512];
        public boolean complete = false;
        public byte[] data = new byte[64];
    }

    /**
     * This has the same layout as FileStatus without the complete flag, so it also allocates 5120
     * bytes of blocks.
     */
    public static class FileBlockData {
        public byte status = 0;
        public byte[] name = new byte[10];
        public byte[][] blocks = new byte[10][512];
        public byte[] data = new byte[64];
    }
}
