/*
 * Cuts a message into numbered packets in one of three wire formats chosen by profileType, each
 * packet ending with an XOR check byte. Profiles 1, 3 and 5 add a rolling sequence number, and
 * profile 4 omits it. Profile 2 uses a 16-bit index and then cuts every packet into 20-byte
 * pieces. The segment markers and indexes match those FrameDecoder reads when rejoining multi-part
 * data, and profile types outside 1 to 5 return null.
 */
package com.bluetooth.protocol;

import java.util.ArrayList;
import java.util.Iterator;

public class PacketSplitter {
    /**
     * Sequence number stamped into every packet of one call. It advances once per call, wraps from
     * 15 back to 1, and is shared by all callers.
     */
    private static byte seq = 1;

    public static ArrayList<byte[]> split(int profileType, byte[] data) {
        if (profileType == 1 || profileType == 3 || profileType == 5) {
            int maxSize = 92;
            // Profile 1 gets 95-byte pieces, and profiles 3 and 5 get 92-byte pieces.
            if (profileType != 3 && profileType != 5) {
                maxSize = 95;
            }
            // Full pieces come first, then one shorter tail. For example, 200 bytes at 95 give
            // pieces of 95, 95 and 10. Empty input gives an empty list, though the sequence number
            // still advances.
            int total2 = data.length / maxSize;
            int thr = data.length % maxSize;
            ArrayList<byte[]> splits = new ArrayList<>();
            for (int i = 0; i < total2; i++) {
                byte[] temp = new byte[maxSize];
                System.arraycopy(data, i * maxSize, temp, 0, maxSize);
                splits.add(temp);
            }
            if (thr > 0) {
                byte[] temp2 = new byte[thr];
                System.arraycopy(data, data.length - thr, temp2, 0, thr);
                splits.add(temp2);
            }
            for (int i = 0; i < splits.size(); i++) {
                byte[] data2 = splits.get(i);
                // The marker counts the packets still to come, with 128 added on the first. For
                // three packets it is 130, 1, 0, and a single packet gets 128.
                int seq1 = (splits.size() - i) - 1;
                if (i == 0) {
                    seq1 += 128;
                }
                byte len = (byte) data2.length;
                // The layout is [51, seq, marker, length, data…, check]. The length fits in one
                // byte because pieces are at most 95 bytes.
                byte[] pkt = new byte[data2.length + 4 + 1];
                int i6 = 0 + 1;
                pkt[0] = 51;
                int i7 = i6 + 1;
                pkt[i6] = seq;
                int i8 = i7 + 1;
                pkt[i7] = (byte) seq1;
                int i9 = i8 + 1;
                pkt[i8] = len;
                System.arraycopy(data2, 0, pkt, i9, data2.length);
                int len2 = pkt.length - 1;
                pkt[len2] = 0;
                // The check byte is the XOR of every byte after the leading 51 and before the
                // check byte itself.
                for (int j = 1; j < len2; j++) {
                    pkt[len2] = (byte) (pkt[j] ^ pkt[len2]);
                }
                splits.set(i, pkt);
            }
            seq = (byte) (seq + 1);
            if (seq > 15) {
                seq = (byte) 1;
            }
            return splits;
        }
        if (profileType != 2) {
            if (profileType == 4) {
                int total3 = data.length / 95;
                int thr2 = data.length % 95;
                ArrayList<byte[]> splits2 = new ArrayList<>();
                for (int i = 0; i < total3; i++) {
                    byte[] temp3 = new byte[95];
                    System.arraycopy(data, i * 95, temp3, 0, 95);
                    splits2.add(temp3);
                }
                if (thr2 > 0) {
                    byte[] temp4 = new byte[thr2];
                    System.arraycopy(data, data.length - thr2, temp4, 0, thr2);
                    splits2.add(temp4);
                }
                for (int i = 0; i < splits2.size(); i++) {
                    byte[] data3 = splits2.get(i);
                    int typeAndSeg = (splits2.size() - i) - 1;
                    if (i == 0) {
                        typeAndSeg += 128;
                    }
                    byte len3 = (byte) data3.length;
                    // The layout matches profiles 1, 3 and 5 without the sequence byte: [51,
                    // marker, length, data…, check].
                    byte[] pkt2 = new byte[data3.length + 3 + 1];
                    int i12 = 0 + 1;
                    pkt2[0] = 51;
                    int i13 = i12 + 1;
                    pkt2[i12] = (byte) typeAndSeg;
                    int i14 = i13 + 1;
                    pkt2[i13] = len3;
                    System.arraycopy(data3, 0, pkt2, i14, data3.length);
                    int len4 = pkt2.length - 1;
                    pkt2[len4] = 0;
                    for (int j = 1; j < len4; j++) {
                        pkt2[len4] = (byte) (pkt2[j] ^ pkt2[len4]);
                    }
                    splits2.set(i, pkt2);
                }
                return splits2;
            }
            return null;
        }
        int total4 = data.length / 92;
        int thr3 = data.length % 92;
        ArrayList<byte[]> splits3 = new ArrayList<>();
        for (int i = 0; i < total4; i++) {
            byte[] temp5 = new byte[92];
            System.arraycopy(data, i * 92, temp5, 0, 92);
            splits3.add(temp5);
        }
        if (thr3 > 0) {
            byte[] temp6 = new byte[thr3];
            System.arraycopy(data, data.length - thr3, temp6, 0, thr3);
            splits3.add(temp6);
        }
        int i16 = 0;
        while (i16 < splits3.size()) {
            byte[] data4 = splits3.get(i16);
            int next = i16 + 1;
            int idx = next;
            if (i16 == 0) {
                // The first packet's index is 32768 plus the packet count, and later packets carry
                // their 1-based position. So 200 bytes give three packets indexed 32771, 2 and 3.
                idx = splits3.size() + 32768;
            }
            int len5 = data4.length;
            byte[] pkt3 = new byte[data4.length + 4 + 1];
            int i17 = 0 + 1;
            pkt3[0] = 80;
            int i18 = i17 + 1;
            pkt3[i17] = (byte) ((65280 & idx) >> 8);
            int i19 = i18 + 1;
            pkt3[i18] = (byte) (255 & idx);
            int i20 = i19 + 1;
            pkt3[i19] = (byte) len5;
            System.arraycopy(data4, 0, pkt3, i20, data4.length);
            int len6 = pkt3.length - 1;
            pkt3[len6] = 0;
            // Unlike the other formats, this XOR starts at byte 0 and so includes the header byte
            // 80.
            for (int i = 0; i < len6; i++) {
                pkt3[len6] = (byte) (pkt3[i] ^ pkt3[len6]);
            }
            splits3.set(i16, pkt3);
            i16 = next;
        }
        ArrayList<byte[]> results = new ArrayList<>();
        Iterator<byte[]> it = splits3.iterator();
        while (it.hasNext()) {
            byte[] temp7 = it.next();
            // Each packet is cut into 20-byte pieces in order. A 92-byte piece becomes a 97-byte
            // packet and then five pieces of 20, 20, 20, 20 and 17 bytes.
            int total5 = temp7.length / 20;
            int thr4 = temp7.length % 20;
            for (int i = 0; i < total5; i++) {
                byte[] temp8 = new byte[20];
                System.arraycopy(temp7, i * 20, temp8, 0, 20);
                results.add(temp8);
            }
            if (thr4 > 0) {
                byte[] temp9 = new byte[thr4];
                System.arraycopy(temp7, temp7.length - thr4, temp9, 0, thr4);
                results.add(temp9);
            }
        }
        return results;
    }
}
