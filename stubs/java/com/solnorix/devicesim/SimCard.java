// Stand-in for the toll card and the ESAM inside a simulated OBU: answers the APDUs the card and OBU
// jobs send (select, read binary 0015/0016 and the ESAM system file, read records 0018/0019, balance,
// verify PIN, init for load / credit for load, init for purchase, update binary of card and ESAM files, get challenge,
// the Qilu control command D130) from a small in-memory card. What it does not hold gets the status
// word a card gives (6A82 no file, 6A83 no record, 6D00 unknown instruction). It holds no keys:
// MAC1 and TAC are CRC32 digests, any MAC2 is accepted.
package com.solnorix.devicesim;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;

public class SimCard {
    public static final String SW_OK = "9000";

    /**
     * The generator is seeded with a fixed value, so every run hands out the same sequence of
     * challenges and random bytes, unlike a real card, whose challenges differ from one session to
     * the next.
     */
    private final Random random = new Random(7);
    /** binary files by short file id */
    private final Map<Integer, byte[]> iccBinary = new HashMap<>();
    /** record files by short file id, newest first */
    private final Map<Integer, LinkedList<byte[]>> iccRecords = new HashMap<>();
    private final byte[] esamSystem;
    private final byte[] esamVehicle;
    private int balance = 10000;
    private int onlineSerial = 1;
    private String pin = "123456";
    private int iccFile = -1;
    private boolean esamInDf01;
    private int esamFile = -1;
    private byte[] pendingLoad;

    public SimCard() {
        // 0015: issuer 8, card type 1, version 1, network 2, card no 8, start 4, end 4, plate 12, user type 1, color 2, class 1, 6 spare
        iccBinary.put(0x15, concat(ascii("SIMTOLL\0", 8), hex("1640"), hex("1401"), hex("2300000000000001"),
                hex("20240101"), hex("20340101"), ascii("SIM0001", 12), hex("00"), hex("0000"), hex("01"), new byte[6]));
        // 0016: owner flag, staff flag, name 20, id number 32, id type
        iccBinary.put(0x16, concat(hex("00"), hex("00"), ascii("SIM OWNER", 20), ascii("110101199001011234", 32), hex("00")));
        iccRecords.put(0x18, new LinkedList<byte[]>());
        iccRecords.put(0x19, new LinkedList<byte[]>());
        // ESAM MF/EF01 system info: issuer 8, contract type 1, version 1, contract serial 8, signed 4, expiry 4, tamper flag 1
        esamSystem = concat(ascii("SIMOBU\0\0", 8), hex("01"), hex("50"), hex("1401230000000002"), hex("20240101"),
                hex("20340101"), hex("01"));
        // ESAM DF01/EF01 vehicle info: plate 12, color 2, class 1, user type 1, size 4, seats 1, spare
        esamVehicle = concat(ascii("SIM0001", 12), hex("0000"), hex("01"), hex("00"), hex("12340567"), hex("05"), new byte[38]);
        addRecord(0x18, transactionRecord(2000, 0x02));
        addRecord(0x19, Arrays.copyOf(transactionRecord(500, 0x09), 43));
    }

    public synchronized int balance() {
        return balance;
    }

    public synchronized void setBalance(int fen) {
        this.balance = fen;
    }

    /** PIN as the hex of the VERIFY data (default 123456 in BCD; ASCII "123456" is 313233343536) */
    public synchronized void setPin(String hexPin) {
        this.pin = hexPin;
    }

    /** card number (network + internal number) as 20 hex digits */
    public String cardNo() {
        return hexOf(Arrays.copyOfRange(iccBinary.get(0x15), 10, 20));
    }

    /** ESAM contract serial (system file bytes 10..17) as hex */
    public String esamSerial() {
        return hexOf(Arrays.copyOfRange(esamSystem, 10, 18));
    }

    public String iccApdu(String hexApdu) {
        return hexOf(iccApdu(hex(hexApdu)));
    }

    public String esamApdu(String hexApdu) {
        return hexOf(esamApdu(hex(hexApdu)));
    }

    public synchronized byte[] iccApdu(byte[] apdu) {
        // D130: the Qilu OBU's control command that precedes card and OBU writes
        if (apdu.length == 2 && (apdu[0] & 0xff) == 0xD1 && apdu[1] == 0x30) {
            return sw(SW_OK);
        }
        if (apdu.length < 4) {
            return sw("6700");
        }
        int cla = apdu[0] & 0xff, ins = apdu[1] & 0xff, p1 = apdu[2] & 0xff, p2 = apdu[3] & 0xff;
        byte[] data = body(apdu);
        switch (ins) {
            case 0xA4:
                if (data.length == 2) {
                    int fid = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
                    if (fid == 0x3F00 || fid == 0x1001 || fid == 0xDF01) {
                        iccFile = -1;
                        return sw(SW_OK);
                    }
                    if (iccBinary.containsKey(fid & 0xff) && (fid >> 8) == 0x00) {
                        iccFile = fid & 0xff;
                        return sw(SW_OK);
                    }
                    return sw("6A82");
                }
                return data.length > 0 ? sw(SW_OK) : sw("6700");
            case 0xB0: {
                int sfi = (p1 & 0x80) != 0 ? p1 & 0x1f : iccFile;
                int offset = (p1 & 0x80) != 0 ? p2 : ((p1 & 0x7f) << 8) | p2;
                return readBinary(iccBinary.get(sfi), offset, le(apdu));
            }
            case 0xB2: {
                List<byte[]> records = iccRecords.get(p2 >> 3);
                if (records == null) {
                    return sw("6A82");
                }
                if (p1 < 1 || p1 > records.size()) {
                    return sw("6A83");
                }
                return ok(records.get(p1 - 1));
            }
            case 0xD6: {
                byte[] file = iccBinary.get(p1 & 0x1f);
                if ((p1 & 0x80) == 0 || file == null) {
                    return sw("6A82");
                }
                // with secure messaging (CLA 04) the last 4 bytes are the MAC
                byte[] content = cla == 0x04 ? Arrays.copyOf(data, data.length - 4) : data;
                if (p2 + content.length > file.length) {
                    return sw("6B00");
                }
                System.arraycopy(content, 0, file, p2, content.length);
                return sw(SW_OK);
            }
            case 0x20:
                // A wrong PIN always answers 63C2 and nothing is counted, so the PIN never blocks;
                // a real card lowers the remaining-tries count reported in 63Cx on each failure
                // and blocks at zero.
                return pin.equals(hexOf(data)) ? sw(SW_OK) : sw("63C2");
            case 0x84:
                return ok(randomBytes(p2 == 0 ? le(apdu) : 4));
            case 0x5C:
                return ok(int4(balance));
            case 0x50:
                // init for purchase (P1 01): balance, offline serial (no purchase is ever made), overdraft
                // limit, key version, algorithm, random
                if (p1 == 0x01 && p2 == 0x02 && data.length == 11) {
                    return ok(concat(int4(balance), int2(0), hex("000000"), hex("01"), hex("00"), randomBytes(4)));
                }
                if (p1 != 0x00 || p2 != 0x02 || data.length != 11) {
                    return sw("6A86");
                }
                pendingLoad = data;
                byte[] head = concat(int4(balance), int2(onlineSerial), hex("01"), hex("00"), randomBytes(4));
                return ok(concat(head, mac(head, data)));
            case 0x52: {
                if (pendingLoad == null) {
                    return sw("6901");
                }
                int amount = (int) toLong(Arrays.copyOfRange(pendingLoad, 1, 5));
                byte[] load = pendingLoad;
                pendingLoad = null;
                balance += amount;
                onlineSerial++;
                addRecord(0x18, transactionRecord(amount, 0x02));
                return ok(mac(load, data));
            }
            default:
                return sw("6D00");
        }
    }

    public synchronized byte[] esamApdu(byte[] apdu) {
        if (apdu.length < 4) {
            return sw("6700");
        }
        int ins = apdu[1] & 0xff, p1 = apdu[2] & 0xff, p2 = apdu[3] & 0xff;
        byte[] data = body(apdu);
        switch (ins) {
            case 0xA4:
                if (data.length == 2) {
                    int fid = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
                    if (fid == 0x3F00 || fid == 0xDF01) {
                        esamInDf01 = fid == 0xDF01;
                        esamFile = -1;
                        return sw(SW_OK);
                    }
                    if (fid == 0xEF01) {
                        esamFile = 0x01;
                        return sw(SW_OK);
                    }
                    return sw("6A82");
                }
                return data.length > 0 ? sw(SW_OK) : sw("6700");
            case 0xB0:
            case 0xB4: {
                int sfi = (p1 & 0x80) != 0 ? p1 & 0x1f : esamFile;
                int offset = (p1 & 0x80) != 0 ? p2 : ((p1 & 0x7f) << 8) | p2;
                byte[] file = sfi != 0x01 ? null : esamInDf01 ? esamVehicle : esamSystem;
                return readBinary(file, offset, ins == 0xB4 ? 0 : le(apdu));
            }
            case 0x84:
                return ok(randomBytes(le(apdu) == 0 ? 4 : le(apdu)));
            case 0xD6: {
                // update binary of the system or vehicle file; with CLA 04 the last 4 bytes are the MAC
                int sfi = (p1 & 0x80) != 0 ? p1 & 0x1f : esamFile;
                byte[] file = sfi != 0x01 ? null : esamInDf01 ? esamVehicle : esamSystem;
                if (file == null) {
                    return sw("6A82");
                }
                int offset = (p1 & 0x80) != 0 ? p2 : ((p1 & 0x7f) << 8) | p2;
                // As with the card file update, the MAC bytes are dropped without being verified,
                // unlike an ESAM, which checks them before writing.
                byte[] content = (apdu[0] & 0xff) == 0x04 ? Arrays.copyOf(data, data.length - 4) : data;
                if (offset + content.length > file.length) {
                    return sw("6B00");
                }
                System.arraycopy(content, 0, file, offset, content.length);
                return sw(SW_OK);
            }
            default:
                return sw("6D00");
        }
    }

    private byte[] readBinary(byte[] file, int offset, int le) {
        if (file == null) {
            return sw("6A82");
        }
        if (offset >= file.length) {
            return sw("6B00");
        }
        int end = le == 0 ? file.length : Math.min(file.length, offset + le);
        return ok(Arrays.copyOfRange(file, offset, end));
    }

    private void addRecord(int sfi, byte[] record) {
        LinkedList<byte[]> records = iccRecords.get(sfi);
        records.addFirst(record);
        if (records.size() > 10) {
            records.removeLast();
        }
    }

    /** 0018 record: serial 2, overdraft 3, amount 4, type 1, terminal 6, date 4, time 3 */
    private byte[] transactionRecord(int amount, int type) {
        return concat(int2(onlineSerial), new byte[3], int4(amount), new byte[]{(byte) type}, hex("010203040506"),
                hex("20240601"), hex("120000"));
    }

    private byte[] mac(byte[]... parts) {
        CRC32 crc = new CRC32();
        for (byte[] p : parts) {
            crc.update(p);
        }
        return int4((int) crc.getValue());
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    /** command data of a case 3/4 APDU (after Lc) */
    private static byte[] body(byte[] apdu) {
        if (apdu.length <= 5) {
            return new byte[0];
        }
        int lc = apdu[4] & 0xff;
        return Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + lc));
    }

    /** expected length of a case 2 APDU (0 = all) */
    private static int le(byte[] apdu) {
        return apdu.length == 5 ? apdu[4] & 0xff : 0;
    }

    private static byte[] ok(byte[] data) {
        return concat(data, hex(SW_OK));
    }

    private static byte[] sw(String sw) {
        return hex(sw);
    }

    private static byte[] int4(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] int2(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    private static long toLong(byte[] b) {
        long v = 0;
        for (byte x : b) {
            v = (v << 8) | (x & 0xff);
        }
        return v;
    }

    private static byte[] ascii(String s, int size) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.US_ASCII), size);
    }

    static byte[] concat(byte[]... parts) {
        List<Byte> out = new ArrayList<>();
        for (byte[] p : parts) {
            for (byte b : p) {
                out.add(b);
            }
        }
        byte[] r = new byte[out.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = out.get(i);
        }
        return r;
    }

    public static byte[] hex(String hex) {
        String h = hex.replace(" ", "");
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(h.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    public static String hexOf(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }
}
